package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's AdditionalProperty (host, not rebuilt): a named
 * value attached to a captured object.
 */
public class AdditionalProperty {
    private final String m_name;
    private final String m_value;

    public AdditionalProperty(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }
}
