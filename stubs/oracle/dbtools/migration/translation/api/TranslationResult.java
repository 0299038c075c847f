package oracle.dbtools.migration.translation.api;

/**
 * Stand-in for SQL Developer's TranslationResult (host, not rebuilt): the
 * translated text.
 */
public class TranslationResult {
    private final String m_targetString;

    public TranslationResult(String targetString) {
        m_targetString = targetString;
    }

    public String getTargetString() {
        return m_targetString;
    }
}
