package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdPrivilege (host, not rebuilt): a grant on an object.
 */
public class MdPrivilege extends MdObject {
    private final String m_privilegeName;
    private final String m_privelegeObjecttype;
    private final String m_privilegeType;
    private final ClobHelper m_nativeSql;
    private String m_adminOption;
    private DBObjectId m_privelegeObjectId;

    public MdPrivilege(DBObjectId schemaId, String privilegeName, String privelegeObjecttype, String privilegeType,
            ClobHelper nativeSql) {
        super(schemaId);
        m_privilegeName = privilegeName;
        m_privelegeObjecttype = privelegeObjecttype;
        m_privilegeType = privilegeType;
        m_nativeSql = nativeSql;
    }

    public String getPrivilegeName() {
        return m_privilegeName;
    }

    public String getPrivelegeObjecttype() {
        return m_privelegeObjecttype;
    }

    public String getPrivilegeType() {
        return m_privilegeType;
    }

    public ClobHelper getNativeSql() {
        return m_nativeSql;
    }

    public String getAdminOption() {
        return m_adminOption;
    }

    public void setAdminOption(String adminOption) {
        m_adminOption = adminOption;
    }

    public DBObjectId getPrivelegeObjectId() {
        return m_privelegeObjectId;
    }

    public void setPrivelegeObjectId(DBObjectId privelegeObjectId) {
        m_privelegeObjectId = privelegeObjectId;
    }
}
