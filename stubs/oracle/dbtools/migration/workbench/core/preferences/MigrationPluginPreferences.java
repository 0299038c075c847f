package oracle.dbtools.migration.workbench.core.preferences;

/**
 * Stand-in for SQL Developer's MigrationPluginPreferences (host, not rebuilt):
 * a plug-in's preference panel. The SQL Server plug-ins offer none.
 */
public class MigrationPluginPreferences {
}
