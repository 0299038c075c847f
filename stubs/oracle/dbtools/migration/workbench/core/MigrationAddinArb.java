package oracle.dbtools.migration.workbench.core;

/**
 * Stand-in for SQL Developer's MigrationAddinArb (host, not rebuilt): the
 * labels of the capture events. The stand-in's label is the key itself.
 */
public class MigrationAddinArb {
    public static String getString(String key) {
        return key;
    }
}
