package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's ClobHelper (host, not rebuilt): the text of a
 * captured object's source, held in memory.
 */
public class ClobHelper {
    private final String m_text;

    ClobHelper(String text) {
        m_text = text;
    }

    public long getLength() {
        return m_text.length();
    }

    @Override
    public String toString() {
        return m_text;
    }
}
