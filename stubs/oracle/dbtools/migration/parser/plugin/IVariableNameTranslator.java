package oracle.dbtools.migration.parser.plugin;

/**
 * Stand-in for SQL Developer's IVariableNameTranslator (host, not rebuilt): how
 * a source language's names become Oracle names.
 */
public interface IVariableNameTranslator {
    String translateVariableName(String name);

    String translateInParamName(String name);

    String translateIdentifierName(String name);

    String translateAliasName(String name);

    String getEmulationPackageName();
}
