package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdView (host, not rebuilt): a view of a schema, with its source.
 */
public class MdView extends MdObject {
    private final String m_language;
    private String m_viewName;
    private ClobHelper m_nativeSql;
    private String m_comments;

    public MdView(DBObjectId schemaId, String language) {
        super(schemaId);
        m_language = language;
    }

    public String getLanguage() {
        return m_language;
    }

    public String getViewName() {
        return m_viewName;
    }

    public void setViewName(String viewName) {
        m_viewName = viewName;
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
