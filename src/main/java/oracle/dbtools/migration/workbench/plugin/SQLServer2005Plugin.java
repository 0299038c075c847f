/*
 * Plugin for SQL Server major version 9, extending SQLServer2000Plugin. It points the data-type
 * map at the 2005 resource. It builds SQLServer2005DbProvider objects from JDBC connections opened
 * through DriverManager after the shared driver load, turning SQLException into
 * MigrationPluginException. The converter, quoter, icon, bcp export command and SQL*Loader column
 * formatting come unchanged from SQLServer7Plugin.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005DbProvider;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005OfflineCapturer;

public class SQLServer2005Plugin extends SQLServer2000Plugin
{

	/**
	 * SQLServer2000Plugin has no override and keeps the SQL Server 7 map, so among the three
	 * plugins only this version swaps in its own classpath resource.
	 */
	protected String getSupportedMapsXMLFileName()
	{
		return "/oracle/dbtools/migration/workbench/sqlserver2005/SQLServer2005SupportedDataTypesMap.xml";
	}
	
	public String getVersionNumber()

	{

		// Gives getPluginName the result "Microsoft SQL Server 9.0.0".
		return "9.0.0";

	}

	/**
	 * Connection failures surface as MigrationPluginException wrapping the SQLException, and a
	 * driver class that cannot be found or instantiated is reported the same way by loadDriver.
	 */
	public ThirdPartyDbProvider getProvider(String connection_url)

			throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager

					.getConnection(connection_url);

			return new SQLServer2005DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	public ThirdPartyDbProvider getProvider(String connection_url,

			Properties connection_properties) throws MigrationPluginException

	{

		loadDriver();

		try

		{

			loadDriver();

			Connection connection = DriverManager.getConnection(connection_url,

					connection_properties);

			return new SQLServer2005DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	public ThirdPartyDbProvider getProvider(String url, String username,

			String password) throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager.getConnection(url, username,

					password);

			return new SQLServer2005DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	/**
	 * No driver load or connection happens here; the supplied connection is wrapped as is.
	 */
	public ThirdPartyDbProvider getProvider(Connection connection)

			throws MigrationPluginException

	{

		return new SQLServer2005DbProvider(connection);

	}

	/**
	 * Static, so it hides rather than overrides the 2000 version. Calls in this class bind to this
	 * copy, which reads and sets the same s_driverLoaded flag declared in SQLServer7Plugin.
	 */
	protected static void loadDriver() throws MigrationPluginException

	{

		if (s_driverLoaded == false)

		{

			try

			{

				// Any of the three reflective failures is rethrown before the flag is set, so a
				// failed load is tried again on the next call.
				Class.forName(DRIVER_CLASS).newInstance();

				s_driverLoaded = true;

			} catch (ClassNotFoundException e)

			{

				throw new MigrationPluginException(e);

			} catch (InstantiationException e)

			{

				throw new MigrationPluginException(e);

			} catch (IllegalAccessException e)

			{

				throw new MigrationPluginException(e);

			}

		}

	}

	public MigrationPluginPreferences getPreferencePanel()

	{

		return null;

	}

	public String getPublishedVersion()
	{
		return "2005";
	}
	public oracle.dbtools.migration.workbench.core.MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(

			String product_name, int major_version, int minor_version,
			String edition)
	{

		// Accepts only major version 9 with the exact platform name. For example, ("Microsoft SQL
		// Server", 9, 0, any edition) gives the preferred level, while major 8 returns none.
		if ((product_name.equals(getPlatformName()) == false)
				|| (major_version != 9))

		{
			return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
		}

		return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;

	}
	public int getPlatformMask()
	{
		// 64, against 32 for the 2000 plugin and 16 for version 7.
		return 64;
	}
	public OfflineCapturer getOfflineCapturer()
	{
		// Builds a fresh capturer per call, with both constructor arguments null.
		return new SQLServer2005OfflineCapturer(null,null);
	}
}
