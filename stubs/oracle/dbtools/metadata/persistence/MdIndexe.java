package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdIndexe (host, not rebuilt): an index of a table.
 */
public class MdIndexe extends MdObject {
    private String m_indexName;
    private String m_indexType;

    public MdIndexe(DBObjectId tableId) {
        super(tableId);
    }

    public DBObjectId getTableId() {
        return getParentId();
    }

    public String getIndexName() {
        return m_indexName;
    }

    public void setIndexName(String indexName) {
        m_indexName = indexName;
    }

    public String getIndexType() {
        return m_indexType;
    }

    public void setIndexType(String indexType) {
        m_indexType = indexType;
    }
}
