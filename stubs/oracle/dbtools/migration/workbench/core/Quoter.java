package oracle.dbtools.migration.workbench.core;

/**
 * Stand-in for SQL Developer's Quoter (host, not rebuilt).
 */
public interface Quoter {
    String quoteIdentifier(String identifier);
}
