package oracle.dbtools.migration.workbench.core.preferences;

import oracle.ide.config.Preferences;

/**
 * Stand-in for SQL Developer's ConfigurationData (host, not rebuilt): the
 * prefixes the translator gives variables and input parameters, read from the
 * preferences.
 */
public class ConfigurationData {
    public static final String VAR_PREFIX = "migration.translation.varPrefix";
    public static final String IN_PARAM_PREFIX = "migration.translation.inParamPrefix";

    private final Preferences m_preferences;

    private ConfigurationData(Preferences preferences) {
        m_preferences = preferences;
    }

    public static ConfigurationData getInstance(Preferences preferences) {
        return new ConfigurationData(preferences);
    }

    public String getVarPrefix() {
        return m_preferences.getString(VAR_PREFIX, "v_");
    }

    public String getInParamPrefix() {
        return m_preferences.getString(IN_PARAM_PREFIX, "p_");
    }
}
