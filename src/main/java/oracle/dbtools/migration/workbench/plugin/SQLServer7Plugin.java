/*
 * Base plugin for Microsoft SQL Server migrations, which the 2000 and 2005 plugins extend.
 * Connections are opened through DriverManager after a one-time load of the driver class, guarded
 * by the static s_driverLoaded flag shared with those subclasses, and are wrapped in a
 * SQLServer7DbProvider. It also supplies the converter (created lazily and cached), the quoter,
 * the icon and menu registration. Two offline data-move helpers build on these:
 * getDataExportCommmand writes one bcp export line per table, and formatSQLLoaderColumn builds the
 * SQL*Loader field clause that loads each exported column into its target.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.Quoter;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7Converter;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7DbProvider;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerQuoter;

public class SQLServer7Plugin extends AbstractMigrationPlugin

{

	/**
	 * Filled by getConverter on first request and null until then.
	 */
	protected Converter m_converter;

	public static final String DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";

	/**
	 * Shared by this class and both subclasses, since neither declares its own copy. It is set
	 * only after the driver class is found and instantiated.
	 */
	protected static boolean s_driverLoaded = false;




	public String getPlatformName()

	{

		return "Microsoft SQL Server";

	}

	/**
	 * Calls getVersionNumber dynamically, so a subclass changes the name just by overriding that
	 * method.
	 */
	public String getPluginName()

	{

		return (getPlatformName() + " " + getVersionNumber());

	}

	public String getVersionNumber()

	{

		return "7.0.0";

	}

	public ThirdPartyDbProvider getProvider(String connection_url)

			throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager

					.getConnection(connection_url);

			return new SQLServer7DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	public ThirdPartyDbProvider getProvider(String connection_url,

			Properties connection_properties) throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager.getConnection(connection_url,

					connection_properties);

			return new SQLServer7DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	public ThirdPartyDbProvider getProvider(String connection_url,

			String username, String password) throws MigrationPluginException

	{

		try

		{

			loadDriver();

			Connection connection = DriverManager.getConnection(connection_url,

					username, password);

			return new SQLServer7DbProvider(connection);

		} catch (SQLException e)

		{

			throw new MigrationPluginException(e);

		}

	}

	public ThirdPartyDbProvider getProvider(Connection connection)

			throws MigrationPluginException

	{

		return new SQLServer7DbProvider(connection);

	}

	protected static void loadDriver() throws MigrationPluginException

	{

		if (s_driverLoaded == false)

		{

			try

			{

				// Loading the class through Class.forName is what makes the driver available to
				// the DriverManager.getConnection calls in the getProvider methods.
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
		return "7";
	}

	/**
	 * Created on first call and then returned from m_converter for the life of this instance; the
	 * 2000 and 2005 plugins inherit this same SQLServer7Converter.
	 */
	public Converter getConverter()
	{
		if (m_converter == null)
		{
			m_converter = new SQLServer7Converter();
		}
		return m_converter;
	}

	protected String getSupportedMapsXMLFileName()
	{
		return "/oracle/dbtools/migration/workbench/sqlserver7/SQLServer7SupportedDataTypesMap.xml";

	}

	public MigrationPlugin.PluginSupportLevel getPlatformSupportLevel(String product_name,

	int major_version, int minor_version, String edition)
	{

		// Major version 7 with the exact platform name only; minor version and edition are not
		// examined.
		if ((product_name.equals(getPlatformName()) == false)
				|| (major_version != 7))

		{
			return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_NONE;
		}

		return MigrationPlugin.PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION;

	}

	public String getIconFileName()
	{
		return "/oracle/dbtools/migration/workbench/plugin/mssql/images/microsoftsqlserver.png";
	}

	public void registerMenuItems()
	{
		// Registers the mssql package for XML-based object actions.
		oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction.registerPackage("oracle.dbtools.migration.workbench.plugin.mssql");
	}

	public Quoter getQuoter()
	{
		// Returns a new SQLServerQuoter on each call.
		return new SQLServerQuoter();
	}



	/**
	 * Final, so the 2000 and 2005 plugins emit the same bcp line. startTable runs before the try
	 * and endTable only after the command is printed, so when an exception occurs the method
	 * returns false without calling endTable.
	 */
	public final boolean getDataExportCommmand(String strTableName,

			MdColumn[] Columns, String p_data_source_file_path_name,

			Offline3rdPartyPrintStream outputStream)
	{

		MigrationConfig config = MigrationAddin.getMigrationConfig();

		outputStream.startTable(strTableName);

		try

		{

			// Example: table "[dbo].[Emp]" with path "out" gives bcp "dbo.Emp" out "data\out.dat".
			// The brackets are stripped, and the file is named under a relative data directory.
			String command = "bcp \"" + StripString(strTableName, "[]") + "\" out \"data\\" + getOutputFileName(p_data_source_file_path_name) + "\""; // table name and output file
			// -q turns on quoted identifiers, -c writes character format and -CRAW requests no
			// code-page conversion. The configured column and row delimiters follow -t and -r.
			command += " -q -c -CRAW -t \"" + config.getEndColumnDelimiter() + "\" -r \"" + config.getEndRowDelimiter();

			// Server, user and password are not filled in: -S, -U and -P receive the literal
			// tokens %1, %2 and %3.
			command += "\" -U%2 -P%3 -S%1";

			outputStream.println(command);

			outputStream.endTable();

			return true;

		} catch (Exception e)

		{

			return false;

		}
	}

	/**
	 * Drops every character of text that appears anywhere in charsToStrip and keeps the rest in
	 * order. For example, ("[dbo].[Emp]", "[]") gives "dbo.Emp", and an empty charsToStrip returns
	 * the text unchanged.
	 */
	public final String StripString(String text, String charsToStrip)

	{

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < text.length(); i++)

		{

			char ch = text.charAt(i);

			if ((charsToStrip.indexOf(ch)) == -1)

				buf.append(ch);

		}

		return buf.toString();

	}


	public boolean usesClobToBlob()
	{
		// Boolean.TRUE is unboxed to true; formatSQLLoaderColumn checks this before the
		// configuration setting for IMAGE columns.
		return Boolean.TRUE;
	}

	/**
	 * Chooses the clause by target type first and only then by source type, so a DATETIME source
	 * mapped to VARCHAR2 takes the character path. A type matching no rule returns the empty
	 * string.
	 */
	public String formatSQLLoaderColumn(MdColumn p_source,MdColumn p_target)
	{
		String strColDef = "";

		String strSourceType = p_source.getColumnType();
		String strOracleColumnName = p_target.getColumnName();

		String strSQLServerDataType = p_source.getColumnType();
		String strOracleDataType = p_target.getColumnType();
		Integer precInt = p_target.getPrecision();
		int precision =0;
		// A null target precision counts as 0, which skips the CHAR(n) prefix below.
		if(precInt==null)
			precision = 0;
		else
			precision = precInt;

		if (strOracleDataType.equalsIgnoreCase("CHAR") ||

				strOracleDataType.equalsIgnoreCase("NCHAR") ||

				strOracleDataType.equalsIgnoreCase("VARCHAR2") ||

				strOracleDataType.equalsIgnoreCase("NVARCHAR2") ||

				strOracleDataType.equalsIgnoreCase("CLOB") ||

				strOracleDataType.equalsIgnoreCase("NCLOB"))

		{

			// Only lengths of 255 or more get an explicit CHAR(n). For example, VARCHAR2 precision
			// 300 for column ENAME, with empty-string-as-space off, yields CHAR(300)
			// "DECODE(:ENAME, CHR(00), NULL, :ENAME)". At precision 100 the same DECODE clause
			// comes back with a leading space and no CHAR.
			if(precision >= 255){
				strColDef = "CHAR(" + precision + ")";
			}

			if(strOracleDataType.equalsIgnoreCase("VARCHAR2") ||
					strOracleDataType.equalsIgnoreCase("NVARCHAR2") ||
					strOracleDataType.equalsIgnoreCase("CHAR") ||
					strOracleDataType.equalsIgnoreCase("NCHAR") ){

				// A CHR(00) value is loaded as a single space or as NULL, depending on the
				// empty-string-is-space setting.
				if (MigrationAddin.getMigrationConfig().getEmptyStringIsSpace())
					strColDef = strColDef + " \"DECODE(:" + strOracleColumnName + ", CHR(00), ' ', :" + strOracleColumnName + ")\"";
				else
					strColDef = strColDef + " \"DECODE(:" + strOracleColumnName + ", CHR(00), NULL, :" + strOracleColumnName + ")\"";

			}

			if (strOracleDataType.equalsIgnoreCase("CLOB") ||
					strOracleDataType.equalsIgnoreCase("NCLOB"))
			{
				// Replaces anything built above, so CLOB and NCLOB get exactly CHAR(2000000) with
				// no DECODE.
				strColDef = "CHAR(2000000)";
			}
		}
		else if (strSQLServerDataType.equalsIgnoreCase("DATETIME"))
		{

			// DATETIME loads through TO_TIMESTAMP and SMALLDATETIME through TO_DATE, each with its
			// mask from the migration configuration.
			strColDef = "\"TO_TIMESTAMP(:" + strOracleColumnName + ", '" + MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask() + "')\"";

		}
		else if (strSQLServerDataType.equalsIgnoreCase("SMALLDATETIME"))
		{

			strColDef = "\"TO_DATE(:" + strOracleColumnName + ", '" + MigrationAddin.getMigrationConfig().getDateOfflineDateMask() + "')\"";

		}
		else if (strSQLServerDataType.equalsIgnoreCase("MONEY") || strSQLServerDataType.equalsIgnoreCase("MONEYN"))
		{
			// Remove the thousands separators from the value
			strColDef = "\"TRANSLATE (:" + strOracleColumnName + ",'1,','1')\"";
		}
		else
		// IMAGE
		{
			// When clob-to-blob is on in both this plugin and the configuration, the hex text is
			// loaded as plain CHAR(2000000); otherwise HEXTORAW converts it to raw bytes during
			// the load. Any other type reaching this branch keeps the empty string.
			if (strSourceType.equalsIgnoreCase("IMAGE") )	// SQL Server IMAGE type
			{
				if (usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob())
					strColDef = " CHAR(2000000) ";
				else
					strColDef = " CHAR(2000000) \"HEXTORAW (:" + strOracleColumnName + ")\"";	//otherwise do the transform in SQL Loader

			}
		}
		return strColDef;
	}
	public String getDatafileExtension()
	{
		return "dat";
	}

	private String getOutputFileName(String p_file_name)
	{
		// For example, "EMP" becomes "EMP.dat". The extension comes from getDatafileExtension, so
		// overriding that method changes the bcp output name too.
		return p_file_name + "." + getDatafileExtension();
	}
	public int getPlatformMask()
	{
		// Differs from the 2000 (32) and 2005 (64) values.
		return 16;
	}
	public OfflineCapturer getOfflineCapturer()
	{
		// Builds a fresh capturer per call, with both constructor arguments null.
		return new SQLServer7OfflineCapturer(null,null);
	}
	public String getPlatformNameforNavigator()
	{
		// Same text as getPlatformName but a separate literal, so changing one does not change the
		// other.
		return "Microsoft SQL Server";
	}

}
