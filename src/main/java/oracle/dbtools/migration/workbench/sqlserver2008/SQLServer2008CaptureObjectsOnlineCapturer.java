/*
 * Extends 2005 online object capture with the date and time types SQL Server 2008 added: DATE,
 * TIME, DATETIME2 and DATETIMEOFFSET. Two static helpers hold these rules so the offline capturer
 * can call them too. Each helper takes the earlier result and changes it only for those four
 * types.
 */
package oracle.dbtools.migration.workbench.sqlserver2008;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005CaptureObjectsOnlineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CapturerColumnsBySelect;

public class SQLServer2008CaptureObjectsOnlineCapturer extends SQLServer2005CaptureObjectsOnlineCapturer {

	public SQLServer2008CaptureObjectsOnlineCapturer(MigrationStorer storer,
			Connection conn) {
		super(storer, conn);
	}
	public static boolean baseTypeIsNotHandled2008Extra(String baseTypeName, boolean defaultVal) 
	{
		boolean val = defaultVal;
		// Names are compared case-insensitively, and baseTypeName must not be null because
		// toUpperCase is called on it. Only a true default is ever changed here, and only to
		// false, so a type the parent already handles stays handled.
		String baseNameUpper = baseTypeName.toUpperCase();
		// the date and time types added in SQL Server 2008 are handled

		if (baseNameUpper.equals("DATE"))
		{
			val = false;
		}
		else if (baseNameUpper.equals("TIME"))
		{
			val = false;
		}
		else if (baseNameUpper.equals("DATETIME2"))
		{
			val = false;
		}
		else if (baseNameUpper.equals("DATETIMEOFFSET"))
		{
			val = false;
		}
		return val;
	}

	@Override
	protected boolean baseTypeIsNotHandled(String baseTypeName) {
		boolean returnVal = super.baseTypeIsNotHandled(baseTypeName);
		return baseTypeIsNotHandled2008Extra(baseTypeName, returnVal);
	}

	public static Integer[] getPrecisionScaleIdentity2008(String baseTypeName,
			Integer precision, Integer scale) {
		// The earlier rules supply the array, and only its first two slots, precision and scale,
		// are rewritten in place; any further slot is returned as given. The name is lowercased
		// and trimmed first, so datetime2, for example, ends with both slots null whatever
		// precision and scale were passed in.
		Integer[] arr = SQLServer7CapturerColumnsBySelect
				.getPrecisionScaleIdentity(baseTypeName, precision, scale);
		Integer returnPrecision = arr[0];
		Integer returnScale = arr[1];
		String baseTypeNameLwrCase = baseTypeName.toLowerCase().trim();
		// the 2008 date and time types carry no precision or scale
		if (baseTypeNameLwrCase.equals("time")) {
			returnPrecision = null;
			returnScale = null;
		} else if (baseTypeNameLwrCase.equals("date")) {
			returnPrecision = null;
			returnScale = null;
		} else if (baseTypeNameLwrCase.equals("datetime2")) {
			returnPrecision = null;
			returnScale = null;
		} else if (baseTypeNameLwrCase.equals("datetimeoffset")) {
			returnPrecision = null;
			returnScale = null;
		}
		arr[0] = returnPrecision;
		arr[1] = returnScale;
		return arr;
	}

	@Override
	protected Integer[] getPrecisionScaleIdentity(String baseTypeName,
			Integer precision, Integer scale) {
		return getPrecisionScaleIdentity2008(baseTypeName, precision, scale);
	}
	
	
}
