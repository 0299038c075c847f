/*
 * Supplies a capture query for an object type and filter; here it returns null for every type and
 * filter, ignoring both arguments.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

public class SQLServer7CaptureQueries implements CaptureQueries {

	@Override
	public String getQueryForType(String type, MigrationObjectFilter filter) {
		return null;
	}

}
