package oracle.dbtools.migration.capture;

/**
 * Stand-in for SQL Developer's CaptureEvent (host, not rebuilt): a capture
 * progress event (3 = object about to be stored, 4 = stored).
 */
public class CaptureEvent {
    private int m_eventId;
    private final String m_objectType;
    private final String m_objectName;

    public CaptureEvent(int eventId, String objectType, String objectName) {
        m_eventId = eventId;
        m_objectType = objectType;
        m_objectName = objectName;
    }

    public int getEventId() {
        return m_eventId;
    }

    public void setEventId(int eventId) {
        m_eventId = eventId;
    }

    public String getObjectType() {
        return m_objectType;
    }

    public String getObjectName() {
        return m_objectName;
    }
}
