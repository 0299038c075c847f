package oracle.dbtools.migration.parser.defaults;

import oracle.dbtools.migration.translation.api.ITranslationContext;
import oracle.dbtools.migration.translation.api.prefs.TranslationPreferences;

/**
 * Stand-in for SQL Developer's DefaultTranslationContext (host, not rebuilt).
 */
public class DefaultTranslationContext implements ITranslationContext {
    private TranslationPreferences m_preferences = new TranslationPreferences();
    private String m_emulationPackageName;

    public TranslationPreferences getTranslationPreferences(Object connection) {
        return m_preferences;
    }

    public void setPreferences(TranslationPreferences preferences) {
        m_preferences = preferences;
    }

    public String getEmulationPackageName() {
        return m_emulationPackageName;
    }

    public void setEmulationPackageName(String emulationPackageName) {
        m_emulationPackageName = emulationPackageName;
    }
}
