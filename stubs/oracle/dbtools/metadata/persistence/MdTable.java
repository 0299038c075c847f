package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdTable (host, not rebuilt): a table of a schema.
 */
public class MdTable extends MdObject {
    private final String m_tableName;
    private final String m_qualifiedName;
    private String m_comments;

    public MdTable(DBObjectId schemaId, String tableName, String qualifiedName) {
        super(schemaId);
        m_tableName = tableName;
        m_qualifiedName = qualifiedName;
    }

    public String getTableName() {
        return m_tableName;
    }

    public String getQualifiedName() {
        return m_qualifiedName;
    }

    public String getComments() {
        return m_comments;
    }

    public void setComments(String comments) {
        m_comments = comments;
    }
}
