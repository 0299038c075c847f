package oracle.dbtools.migration.core;

/**
 * Stand-in for SQL Developer's MigrationContext (host, not rebuilt): named
 * variables describing the objects a migration step works on.
 */
public interface MigrationContext {
    Object getContextVariable(String name);
}
