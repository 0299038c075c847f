/*
 * Captures SQL Server 2000 objects online by reusing the SQL Server 7 capturer, while supplying
 * SQL Server 2000 queries and routing object capture elsewhere. captureObjects is handed to an
 * SQLServer2000CaptureObjectsOnlineCapturer built with the same storer and connection.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7Capturer;

public class SQLServer2000Capturer extends SQLServer7Capturer {

	/**
	 * Created on first use by getCaptureQueries and then shared by every instance.
	 */
	private static SQLServer2000CaptureQueries s_captureQueries;
	SQLServer2000CaptureObjectsOnlineCapturer m_2000CaptureObjectsOnlineCapturer = null;

	public SQLServer2000Capturer(MigrationStorer storer,
			Connection connection) {
		super(storer, connection);
		m_2000CaptureObjectsOnlineCapturer = new SQLServer2000CaptureObjectsOnlineCapturer(
				storer, connection);

	}

	/**
	 * Static pass-through to the online capturer's setting, so a change here affects every
	 * capturer that reads it.
	 */
	public static String getSqlServerDatabaseToUse() {
		return SQLServer2000CaptureObjectsOnlineCapturer
				.getSqlServerDatabaseToUse();
	}

	public static void setSqlServerDatabaseToUse(String databaseName) {
		SQLServer2000CaptureObjectsOnlineCapturer
				.setSqlServerDatabaseToUse(databaseName);
	}

	@Override
	public CaptureQueries getCaptureQueries() {
		if (s_captureQueries == null) {
			s_captureQueries = new SQLServer2000CaptureQueries();
		}
		return s_captureQueries;
	}

	@Override
	public void captureObjects(String objectType, CaptureContext context,
			MigrationObjectFilter filter) throws PersistenceException,
			CaptureException {
		// Bypasses the superclass capture; every object type goes through the 2000 online
		// capturer.
		m_2000CaptureObjectsOnlineCapturer.captureObjects(objectType,
				context, filter);
	}

}
