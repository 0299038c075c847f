/*
 * Builds on the SQL Server 2005 plugin and overrides its data type map resource, version strings,
 * platform mask and offline capturer. The URL-based getProvider overloads call loadDriver, open a
 * JDBC connection through DriverManager and wrap it in a SQLServer2008DbProvider. They rethrow any
 * SQLException as MigrationPluginException. getPlatformSupportLevel accepts only major version 10.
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
import oracle.dbtools.migration.workbench.sqlserver2008.SQLServer2008DbProvider;
import oracle.dbtools.migration.workbench.sqlserver2008.SQLServer2008OfflineCapturer;

public final class SQLServer2008Plugin extends SQLServer2005Plugin
{

	protected String getSupportedMapsXMLFileName()
	{
		return "/oracle/dbtools/migration/workbench/sqlserver2008/SQLServer2008SupportedDataTypesMap.xml";
	}
		public String getVersionNumber()

	{

		// The leading 10 matches the major version that getPlatformSupportLevel accepts.
		return "10.0.0";

	}

	public ThirdPartyDbProvider getProvider(String connection_url)

			throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager

					.getConnection(connection_url);

			return new SQLServer2008DbProvider(connection);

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

			return new SQLServer2008DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	/**
	 * Wraps the given connection directly, without calling loadDriver or opening a new one.
	 */
	public ThirdPartyDbProvider getProvider(Connection connection)

			throws MigrationPluginException

	{

		return new SQLServer2008DbProvider(connection);

	}

	public ThirdPartyDbProvider getProvider(String url, String username,
			String password) throws MigrationPluginException
	{
		try
		{
			loadDriver();
			return new SQLServer2008DbProvider(DriverManager.getConnection(url, username, password));
		} catch (SQLException e)
		{
			throw new MigrationPluginException(e);
		}
	}
	public String getPublishedVersion()
	{
		return "2008";
	}
	public int getPlatformMask()
	{
		return 262144;
	}
	public OfflineCapturer getOfflineCapturer()
	{
		// Creates a new capturer on each call, with both constructor arguments null.
		return new SQLServer2008OfflineCapturer(null,null);
	}
	public oracle.dbtools.migration.workbench.core.MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(

			String product_name, int major_version, int minor_version,
			String edition)
	{

		// product_name must be non-null, since equals is called on it. The minor version and
		// edition are ignored. For example, the platform name with major 10 and minor 50 gives the
		// preferred level, while major 9 gives none.
		if ((product_name.equals(getPlatformName()) == false)
				|| (major_version != 10))

		{
			return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
		}

		return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;

	}
}
