/*
 * Online SQL Server 2008 capturer that keeps the 2005 behaviour except for object capture, which
 * it hands to a 2008 object capturer built from the same storer and connection.
 */
package oracle.dbtools.migration.workbench.sqlserver2008;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005Capturer;

public class SQLServer2008Capturer extends SQLServer2005Capturer {
	
	protected SQLServer2008CaptureObjectsOnlineCapturer m_2008CaptureObjectsOnlineCapturer = null;

	public SQLServer2008Capturer(MigrationStorer storer, Connection conn) {
		super(storer, conn);
		m_2008CaptureObjectsOnlineCapturer = new SQLServer2008CaptureObjectsOnlineCapturer(storer, conn);
	}


	/**
	 * Static, so the database setting lives on the object capturer class and is shared by every
	 * instance rather than held per capturer.
	 */
	public static String getSqlServerDatabaseToUse()
	{
		return SQLServer2008CaptureObjectsOnlineCapturer.getSqlServerDatabaseToUse();
	}
	public static void setSqlServerDatabaseToUse(String sqlserverdatabaseToUse)
	{
		 SQLServer2008CaptureObjectsOnlineCapturer.setSqlServerDatabaseToUse(sqlserverdatabaseToUse);
	}



    @Override
    public void captureObjects (String sourceSchemaName, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
    	
		// Delegating here is what applies the 2008 date and time type rules to online capture.
		m_2008CaptureObjectsOnlineCapturer.captureObjects(sourceSchemaName, context, filter);
    }
    
    
}
