/*
 * Offline variant of the SQL Server 2008 object capturer. It reuses 2005 offline capture but sends
 * its type check and its precision and scale handling through the static helpers of the 2008
 * online capturer, so offline and online capture apply the same 2008 date and time type rules.
 */
package oracle.dbtools.migration.workbench.sqlserver2008;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005CaptureObjectsOfflineCapturer;

public class SQLServer2008CaptureObjectsOfflineCapturer extends
		SQLServer2005CaptureObjectsOfflineCapturer {

	public SQLServer2008CaptureObjectsOfflineCapturer(MigrationStorer storer,
			Connection conn) {
		super(storer, conn);
	}


	@Override
	protected boolean baseTypeIsNotHandled(String baseTypeName) {
		boolean returnVal = super.baseTypeIsNotHandled(baseTypeName);
		return SQLServer2008CaptureObjectsOnlineCapturer.baseTypeIsNotHandled2008Extra(baseTypeName, returnVal);
	}

	@Override
	protected Integer[] getPrecisionScaleIdentity(String baseTypeName,
			Integer precision, Integer scale) {
		return SQLServer2008CaptureObjectsOnlineCapturer.getPrecisionScaleIdentity2008(baseTypeName, precision, scale);
	}

}
