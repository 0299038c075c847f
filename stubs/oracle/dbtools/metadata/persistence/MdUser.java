package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdUser (host, not rebuilt): a user of a schema.
 */
public class MdUser extends MdObject {
    private final String m_username;

    public MdUser(DBObjectId schemaId, String username) {
        super(schemaId);
        m_username = username;
    }

    public String getUsername() {
        return m_username;
    }
}
