package oracle.dbtools.migration.translation.api.objects;

/**
 * Stand-in for SQL Developer's TranslationDBObjectReference (host, not
 * rebuilt): the Oracle schema a translated object goes to.
 */
public class TranslationDBObjectReference {
    private final String m_schemaName;

    public TranslationDBObjectReference(String schemaName) {
        m_schemaName = schemaName;
    }

    public String getSchemaName() {
        return m_schemaName;
    }
}
