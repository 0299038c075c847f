package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000DoOfflineCaptureLoad;

/**
 * Loads an offline capture dump of SQL Server 2005 or 2008 into the SS2K5_
 * repository tables (see SQLServer7DoOfflineCaptureLoad for the dump format):
 * DATABASES.dat is loaded into SS2K5_DATABASES, whose DATABASE_ID is a
 * database's id.
 */
public class SQLServer2005DoOfflineCaptureLoad extends SQLServer2000DoOfflineCaptureLoad {

	public SQLServer2005DoOfflineCaptureLoad(Connection repositoryConnection) {
		super(repositoryConnection);
	}

	@Override
	protected String getTablePrefix() {
		return "SS2K5_";
	}

	@Override
	protected String getDbIdQuery() {
		return "select DATABASE_ID from SS2K5_DATABASES where DB_ID = 1 and NAME = ?";
	}
}
