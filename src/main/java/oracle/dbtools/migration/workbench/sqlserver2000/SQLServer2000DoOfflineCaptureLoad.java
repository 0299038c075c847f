package oracle.dbtools.migration.workbench.sqlserver2000;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7DoOfflineCaptureLoad;

/**
 * Loads an offline capture dump of SQL Server 2000 into the SS2K_ repository
 * tables (see SQLServer7DoOfflineCaptureLoad for the dump format).
 */
public class SQLServer2000DoOfflineCaptureLoad extends SQLServer7DoOfflineCaptureLoad {

	public SQLServer2000DoOfflineCaptureLoad(Connection repositoryConnection) {
		super(repositoryConnection);
	}

	@Override
	protected String getTablePrefix() {
		return "SS2K_";
	}
}
