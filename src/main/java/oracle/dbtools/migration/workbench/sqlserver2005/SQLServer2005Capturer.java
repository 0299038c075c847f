package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000Capturer;

/**
 * Capturer for SQLServer2005 databases. Object capture is delegated to a
 * SQLServer2005CaptureObjectsOnlineCapturer.
 */
public class SQLServer2005Capturer extends SQLServer2000Capturer {
	

	/**
	 * Created in the constructor. All object capture is passed on to it.
	 */
	protected SQLServer2005CaptureObjectsOnlineCapturer m_2005CaptureObjectsOnlineCapturer = null;
    /* The list of databases to ignore */
	private static String[] s_sqlServerDatabasesToSkip = { "master", "msdb", "tempdb", "model" };
    /* The database that we use to connect to */
    

	private static String s_sqlServerDatabaseToUse = null; 
    /**
     * The capture queries for SQL Server 2005
     */
    private static SQLServer2005CaptureQueries s_captureQueries;

	/**
	 * Constructor, sets storer and repository connection variables for later
	 * retrieval.
	 * 
	 * @param storer
	 *            the storer to be used
	 * @param repositoryConnection
	 *            the migration repository to be used
	 */
	public SQLServer2005Capturer(MigrationStorer storer,
			Connection repositoryConnection) {
		super(storer, repositoryConnection);
		m_2005CaptureObjectsOnlineCapturer = new SQLServer2005CaptureObjectsOnlineCapturer(
				storer, repositoryConnection);
	}

    /**
     * Reads the static value kept on the online capturer, so every instance sees the same
     * database.
     */
    public static String getSqlServerDatabaseToUse() {
        return SQLServer2005CaptureObjectsOnlineCapturer.getSqlServerDatabaseToUse();
    }

    public static void setSqlServerDatabaseToUse(String sqlServerDatabaseToUse) {
        SQLServer2005CaptureObjectsOnlineCapturer.setSqlServerDatabaseToUse(sqlServerDatabaseToUse);
    }
    
    @Override
    public CaptureQueries getCaptureQueries() {
        // Built on first call and then shared by all instances through the static field.
        if (s_captureQueries == null) {
            s_captureQueries = new SQLServer2005CaptureQueries();
        }
        return s_captureQueries;
    }
    
	/**
	 * Captures the objects of the given SQLServer2005 database by delegating
	 * to the online capturer.
	 * 
	 * @param objectType
	 *            the MD_ type of the objects to be captured
	 * @param context
	 *            the CaptureContext with mode, schema-mapping etc settings
	 * @param filter
	 *            the filter restricting the objects to capture
	 * @throws CaptureException
	 *             if the SQLServer2005 model can't be captured
	 */
	@Override
	public void captureObjects(String objectType, CaptureContext context,
			MigrationObjectFilter filter) 
			throws PersistenceException, CaptureException {

		// The filter and context go to the online capturer unchanged.
		m_2005CaptureObjectsOnlineCapturer.captureObjects(objectType, context, filter);
	}
	/**
	 * A variable that keeps track of having already written a warning about 
	 * capturing privileges
	 */
	private boolean m_privilegeWarningWritten = false;
	/**
     * A variable that stores the chunk size for capturing text items
     */
	private static int s_chunkSize = 4096;
	/**
	 * Lets the privilege warning be written only once per capturer instance.
	 */
	public boolean isPrivilegeWarningWritten() {
		return m_privilegeWarningWritten;
	}

	public void setPrivilegeWarningWritten(boolean privilegeWarningWritten) {
		this.m_privilegeWarningWritten = privilegeWarningWritten;
	}
}
