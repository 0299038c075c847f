package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdSchema (host, not rebuilt): a schema (SQL Server owner) of a catalog.
 */
public class MdSchema extends MdObject {
    private String m_name;

    public MdSchema(DBObjectId catalogId) {
        super(catalogId);
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }
}
