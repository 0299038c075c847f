package oracle.dbtools.migration.parser.defaults;

import oracle.dbtools.migration.parser.plugin.IVariableNameTranslator;

/**
 * Stand-in for SQL Developer's DefaultVariabletNameTranslator [sic] (host, not
 * rebuilt): names keep their text, less a leading '@'; a [bracketed] or
 * "quoted" identifier becomes an Oracle quoted identifier.
 */
public class DefaultVariabletNameTranslator implements IVariableNameTranslator {
    public String translateVariableName(String name) {
        return name.startsWith("@") ? name.substring(1) : name;
    }

    public String translateInParamName(String name) {
        return translateVariableName(name);
    }

    public String translateIdentifierName(String name) {
        String trimmed = name.trim();
        if (trimmed.length() > 1 && (trimmed.startsWith("[") && trimmed.endsWith("]")
                || trimmed.startsWith("\"") && trimmed.endsWith("\""))) {
            return "\"" + trimmed.substring(1, trimmed.length() - 1) + "\"";
        }
        return trimmed;
    }

    public String translateAliasName(String name) {
        return translateIdentifierName(name);
    }

    public String getEmulationPackageName() {
        return null;
    }
}
