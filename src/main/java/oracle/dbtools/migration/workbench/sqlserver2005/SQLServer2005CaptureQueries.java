package oracle.dbtools.migration.workbench.sqlserver2005;

import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000CaptureQueries;

/**
 * This class contains the queries used to capture the metadata for SQLServer2005 databases.
 */
public class SQLServer2005CaptureQueries extends SQLServer2000CaptureQueries {
    
	// SQL Server 2005 supports multiple catalogs
    protected static final String QUERY_CATALOGS = "SELECT DISTINCT(CATALOG_NAME) FROM INFORMATION_SCHEMA.SCHEMATA";
    
    public SQLServer2005CaptureQueries() {
        super();
    }
    
    @Override
    public String getQueryForType(String type, MigrationObjectFilter filter) {
        if (type.equals("MD_CATALOGS")) {
            if (filter != null) {
                return QUERY_CATALOGS + " " + filter.toWhereClause("CATALOG_NAME");
            } else {
                // By default, don't grab the system databases
                return QUERY_CATALOGS + " WHERE CATALOG_NAME NOT IN ('master', 'msdb', 'tempdb', 'model')";
            }
        }
        return null;
    }
}
