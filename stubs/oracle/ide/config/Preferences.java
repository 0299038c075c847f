package oracle.ide.config;

import java.util.Properties;

/**
 * Stand-in for SQL Developer's IDE Preferences (host, not rebuilt): the
 * user's settings, here the Java system properties.
 */
public class Preferences {
    private static final Preferences s_preferences = new Preferences(System.getProperties());

    private final Properties m_properties;

    private Preferences(Properties properties) {
        m_properties = properties;
    }

    public static Preferences getPreferences() {
        return s_preferences;
    }

    public String getString(String key, String defaultValue) {
        return m_properties.getProperty(key, defaultValue);
    }
}
