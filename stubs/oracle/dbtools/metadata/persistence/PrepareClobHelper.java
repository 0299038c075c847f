package oracle.dbtools.metadata.persistence;

import java.io.IOException;

/**
 * Stand-in for SQL Developer's PrepareClobHelper (host, not rebuilt): a text
 * buffer that hands out its content as a ClobHelper.
 */
public class PrepareClobHelper {
    private final StringBuilder m_buffer = new StringBuilder();

    public void append(String text) {
        if (text != null) {
            m_buffer.append(text);
        }
    }

    public ClobHelper getClobHelper() {
        return new ClobHelper(m_buffer.toString());
    }

    public void close() throws IOException {
        // nothing to release: the text is held in memory
    }
}
