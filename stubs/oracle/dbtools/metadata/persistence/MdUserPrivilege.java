package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdUserPrivilege (host, not rebuilt): a privilege held by a user.
 */
public class MdUserPrivilege extends MdObject {
    private DBObjectId m_privilegeId;

    public MdUserPrivilege(DBObjectId userId) {
        super(userId);
    }

    public DBObjectId getPrivilegeId() {
        return m_privilegeId;
    }

    public void setPrivilegeId(DBObjectId privilegeId) {
        m_privilegeId = privilegeId;
    }
}
