package oracle.dbtools.migration.workbench.core;

/**
 * Stand-in for SQL Developer's MigrationPluginException (host, not rebuilt).
 */
public class MigrationPluginException extends Exception {
    public MigrationPluginException(Throwable cause) {
        super(cause);
    }
}
