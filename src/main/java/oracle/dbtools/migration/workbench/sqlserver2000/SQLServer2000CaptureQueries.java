/*
 * Inherits the SQL Server 7 capture queries unchanged and adds nothing.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureQueries;

public class SQLServer2000CaptureQueries extends SQLServer7CaptureQueries {

}
