package oracle.dbtools.migration.translation.api;

import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

/**
 * Stand-in for SQL Developer's ITranslationContext (host, not rebuilt): the
 * settings one translation runs with.
 */
public interface ITranslationContext {
    TranslationPreferences getTranslationPreferences(Object connection);

    void setPreferences(TranslationPreferences preferences);

    String getEmulationPackageName();

    void setEmulationPackageName(String emulationPackageName);
}
