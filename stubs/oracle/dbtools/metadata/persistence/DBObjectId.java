package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's DBObjectId (host, not rebuilt): the key the
 * repository gives a stored object.
 */
public class DBObjectId {
    private final long m_id;

    public DBObjectId(long id) {
        m_id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DBObjectId && ((DBObjectId) other).m_id == m_id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_id);
    }

    @Override
    public String toString() {
        return String.valueOf(m_id);
    }
}
