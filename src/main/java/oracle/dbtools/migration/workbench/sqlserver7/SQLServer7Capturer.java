/*
 * Exposes SQL Server 7 capture through AbstractOnlineCapturer and hands object capture to a
 * SQLServer7CaptureObjectsOnlineCapturer built in the constructor with the same storer and
 * repository connection. The database-to-use setting lives only behind that class's static
 * accessors, so all instances share it. Capture queries are created lazily in a static field, and
 * the model name is derived from the source connection once and cached.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class SQLServer7Capturer extends AbstractOnlineCapturer
{
    protected SQLServer7CaptureObjectsOnlineCapturer m_7CaptureObjectsOnlineCapturer = null;
    private String m_modelName;
    public static final String MY_LANGUAGE_ID = "MSTSQL";
    public static final String NEWID_FUNCTION = "(newid())";

    public SQLServer7Capturer(MigrationStorer storer, Connection repoConnection)
    {
        super(storer, repoConnection);
        m_7CaptureObjectsOnlineCapturer = new SQLServer7CaptureObjectsOnlineCapturer(storer, repoConnection);
    }
	private static String s_sqlServerDatabaseToUse=null;
	private static SQLServer7CaptureQueries s_captureQueries;
	public static String getSqlServerDatabaseToUse() {
		return SQLServer7CaptureObjectsOnlineCapturer.getSqlServerDatabaseToUse();
	}
	public static void setSqlServerDatabaseToUse(String sDatabaseToUse) {
		SQLServer7CaptureObjectsOnlineCapturer.setSqlServerDatabaseToUse(sDatabaseToUse);
	}
	public CaptureQueries getCaptureQueries(){
		// The first call creates the single SQLServer7CaptureQueries, and later calls from any
		// instance return that same object.
		if (s_captureQueries==null) {
			s_captureQueries=new SQLServer7CaptureQueries();
		}
		return s_captureQueries;
	}
    public void captureObjects(String objectType, CaptureContext captureContext, MigrationObjectFilter objectFilter) throws PersistenceException, CaptureException
    {
        m_7CaptureObjectsOnlineCapturer.captureObjects(objectType, captureContext, objectFilter);
    }
    
    @Override
	public String getModelName() throws CaptureException {
    	// Built only once, so later calls return the cached string even if the connection's
    	// catalog changes.
    	if (m_modelName == null) {
    		try {
    			DatabaseMetaData meta = m_sourceConnection.getMetaData();
    			final String[] url = meta.getURL().split("/");
                m_modelName = "\\\\"+url[2]+"\\"+ m_sourceConnection.getCatalog() + " (" + meta.getDatabaseProductName() + ")";
            } catch (SQLException e) {
                throw new CaptureException(e);
            }
    	}
        return m_modelName;
    }

}
