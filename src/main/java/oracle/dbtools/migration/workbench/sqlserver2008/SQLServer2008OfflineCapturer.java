/*
 * Offline SQL Server 2008 capture. It writes the 2008 script bundle into a chosen directory,
 * reports a fixed model name and source location, and builds a 2008 object capturer so offline
 * capture uses the same 2008 type rules.
 */
package oracle.dbtools.migration.workbench.sqlserver2008;

import java.sql.Connection;

import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005CaptureObjectsOfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005OfflineCapturer;

public class SQLServer2008OfflineCapturer extends SQLServer2005OfflineCapturer {

	public SQLServer2008OfflineCapturer(MigrationStorer storer, Connection conn) {
		super(storer, conn);
	}
	
	

	@Override
	public String[] generateScripts(String binPath, int optionId)
			throws OfflineCaptureException
	{
		
		// Each script is copied from this classpath folder into binPath, and the returned names
		// are the same four files in a different order.
		String resourcePath = "/oracle/dbtools/migration/workbench/plugin/sqlserver2008files";
		writeFile(binPath, resourcePath, "OMWB_OFFLINE_CAPTURE.BAT");
		writeFile(binPath, resourcePath, "SS2K8_BCP_SCRIPT.BAT");
		writeFile(binPath, resourcePath, "properties.sql");
		writeFile(binPath, resourcePath, "sqlserver2008.ocp");

		final String[] filesToRetrieve = {"OMWB_OFFLINE_CAPTURE.BAT", "sqlserver2008.ocp", "properties.sql", "SS2K8_BCP_SCRIPT.BAT"};
		
		return filesToRetrieve;
	}

	@Override
	public String getModelName() throws CaptureException {
		return "SQLServer2008";
	}

	@Override
	public String getSourceURL() throws CaptureException {
		return "/tmp/sqlserver2008";
	}
	
	@Override
	protected SQLServer2005CaptureObjectsOfflineCapturer getOfflineCapturer(
			MigrationStorer storer, Connection conn) {
		// Overrides the factory the parent uses for object capture, swapping in the 2008 version.
		return new SQLServer2008CaptureObjectsOfflineCapturer(storer, conn);
	}

}
