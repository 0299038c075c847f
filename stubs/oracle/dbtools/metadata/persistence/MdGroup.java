package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdGroup (host, not rebuilt): a role (group) of a schema.
 */
public class MdGroup extends MdObject {
    private String m_groupName;
    private String m_groupFlag;
    private ClobHelper m_nativeSql;

    public MdGroup(DBObjectId schemaId) {
        super(schemaId);
    }

    public String getGroupName() {
        return m_groupName;
    }

    public void setGroupName(String groupName) {
        m_groupName = groupName;
    }

    public String getGroupFlag() {
        return m_groupFlag;
    }

    public void setGroupFlag(String groupFlag) {
        m_groupFlag = groupFlag;
    }

    public ClobHelper getNativeSql() {
        return m_nativeSql;
    }

    public void setNativeSql(ClobHelper nativeSql) {
        m_nativeSql = nativeSql;
    }
}
