package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdStoredProgram (host, not rebuilt): a procedure or function of a schema, with its source.
 */
public class MdStoredProgram extends MdObject {
    private final String m_language;
    private String m_name;
    private String m_programtype;
    private ClobHelper m_nativeSql;
    private String m_comments;

    public MdStoredProgram(DBObjectId schemaId, String language) {
        super(schemaId);
        m_language = language;
    }

    public String getLanguage() {
        return m_language;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getProgramtype() {
        return m_programtype;
    }

    public void setProgramtype(String programtype) {
        m_programtype = programtype;
    }

    public ClobHelper getNativeSql() {
        return m_nativeSql;
    }

    public void setNativeSql(ClobHelper nativeSql) {
        m_nativeSql = nativeSql;
    }

    public String getComments() {
        return m_comments;
    }

    public void setComments(String comments) {
        m_comments = comments;
    }
}
