package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdCatalog (host, not rebuilt): a captured SQL Server database.
 */
public class MdCatalog extends MdObject {
    private String m_catalogName;

    public MdCatalog(DBObjectId connectionId) {
        super(connectionId);
    }

    public DBObjectId getConnectionId() {
        return getParentId();
    }

    public String getCatalogName() {
        return m_catalogName;
    }

    public void setCatalogName(String catalogName) {
        m_catalogName = catalogName;
    }
}
