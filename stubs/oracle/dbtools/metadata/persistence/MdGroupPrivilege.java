package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdGroupPrivilege (host, not rebuilt): a privilege held by a role.
 */
public class MdGroupPrivilege extends MdObject {
    private final DBObjectId m_privilegeId;

    public MdGroupPrivilege(DBObjectId groupId, DBObjectId privilegeId) {
        super(groupId);
        m_privilegeId = privilegeId;
    }

    public DBObjectId getPrivilegeId() {
        return m_privilegeId;
    }
}
