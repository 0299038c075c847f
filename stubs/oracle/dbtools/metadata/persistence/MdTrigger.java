package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdTrigger (host, not rebuilt): a trigger on a table (T) or view (V), with its source.
 */
public class MdTrigger extends MdObject {
    private final String m_triggerOnFlag;
    private final String m_language;
    private String m_triggerName;
    private ClobHelper m_nativeSql;

    public MdTrigger(DBObjectId tableOrViewId, String triggerOnFlag, String language) {
        super(tableOrViewId);
        m_triggerOnFlag = triggerOnFlag;
        m_language = language;
    }

    public String getTriggerOnFlag() {
        return m_triggerOnFlag;
    }

    public String getLanguage() {
        return m_language;
    }

    public String getTriggerName() {
        return m_triggerName;
    }

    public void setTriggerName(String triggerName) {
        m_triggerName = triggerName;
    }

    public ClobHelper getNativeSql() {
        return m_nativeSql;
    }

    public void setNativeSql(ClobHelper nativeSql) {
        m_nativeSql = nativeSql;
    }
}
