package oracle.dbtools.migration.translation.api.components;

/**
 * Stand-in for SQL Developer's Trigger translation component (host, not
 * rebuilt): the trigger being translated and the object it is on.
 */
public class Trigger {
    private final String m_targetObjectName;

    public Trigger(String targetObjectName) {
        m_targetObjectName = targetObjectName;
    }

    public String getTargetObjectName() {
        return m_targetObjectName;
    }
}
