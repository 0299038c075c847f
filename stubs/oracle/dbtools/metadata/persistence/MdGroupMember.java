package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdGroupMember (host, not rebuilt): a user or role that is a member of a role.
 */
public class MdGroupMember extends MdObject {
    private DBObjectId m_userId;
    private DBObjectId m_groupMemberId;

    public MdGroupMember(DBObjectId groupId) {
        super(groupId);
    }

    public DBObjectId getUserId() {
        return m_userId;
    }

    public void setUserId(DBObjectId userId) {
        m_userId = userId;
    }

    public DBObjectId getGroupMemberId() {
        return m_groupMemberId;
    }

    public void setGroupMemberId(DBObjectId groupMemberId) {
        m_groupMemberId = groupMemberId;
    }
}
