package oracle.dbtools.migration.translation.api.prefs;

/**
 * Stand-in for SQL Developer's TranslationPreferences (host, not rebuilt): the
 * user's translation preferences; the stand-in carries none.
 */
public class TranslationPreferences {
}
