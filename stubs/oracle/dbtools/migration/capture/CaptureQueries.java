package oracle.dbtools.migration.capture;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * Stand-in for SQL Developer's CaptureQueries (host, not rebuilt): the query a
 * capturer offers the host for a type of object, or null.
 */
public interface CaptureQueries {
    String getQueryForType(String type, MigrationObjectFilter filter);
}
