package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Column helpers shared by the SQL Server capturers: the precision and scale a
 * SQL Server type keeps, the user-defined types met during one capture, and the
 * storing of a table's columns once the source shows the table can be read.
 */
public class SQLServer7CapturerColumnsBySelect {

	public static final String USER_DEFINED_TYPE = "USER_DEFINED_TYPE";

	// "<schema key>.<type name>" of every user-defined type registered in this capture
	private static HashSet<String> s_userDefinedTypes = new HashSet<String>();

	public static void clearHashSet() {
		s_userDefinedTypes.clear();
	}

	/**
	 * The precision and scale a column of the given SQL Server type keeps:
	 * integers their precision and no decimals, money its fixed precision and
	 * scale, character and binary types their length and float and real their
	 * precision, but no scale; the types without a size (dates, text, image,
	 * ...) neither. Other types keep what the catalog gives.
	 */
	public static Integer[] getPrecisionScaleIdentity(String type, Integer precision, Integer scale) {
		String t = type.toLowerCase().trim();
		if (t.equals("int") || t.equals("smallint") || t.equals("tinyint") || t.equals("bigint") || t.equals("bit")) {
			return new Integer[] { precision, 0 };
		}
		if (t.equals("money")) {
			return new Integer[] { 19, 4 };
		}
		if (t.equals("smallmoney")) {
			return new Integer[] { 10, 4 };
		}
		if (t.equals("char") || t.equals("varchar") || t.equals("nchar") || t.equals("nvarchar") || t.equals("binary")
				|| t.equals("varbinary") || t.equals("float") || t.equals("real") || t.equals("sysname")) {
			return new Integer[] { precision, null };
		}
		if (t.equals("datetime") || t.equals("smalldatetime") || t.equals("text") || t.equals("ntext")
				|| t.equals("image") || t.equals("timestamp") || t.equals("uniqueidentifier") || t.equals("sql_variant")
				|| t.equals("xml")) {
			return new Integer[] { null, null };
		}
		return new Integer[] { precision, scale };
	}

	/**
	 * Records the user-defined type of a stored column: the column names it, and
	 * the first column of each schema with that type registers it on the schema
	 * with its base type.
	 * 
	 * @return true when the type was registered for the schema by this call
	 */
	public static boolean registerUserDefinedType(MigrationStorer storer, String userType, MdSchema schema,
			SQLServer7CapturerColumnInfo columnInfo, MdColumn column) throws PersistenceException {
		DBObjectId connectionId = null;
		column.addProperty(USER_DEFINED_TYPE, userType, connectionId);
		if (!s_userDefinedTypes.add(schema.getKey() + "." + userType)) {
			return false;
		}
		String baseType = columnInfo.getNativeColumnType();
		Integer precision = columnInfo.getNativeColumnPrecision();
		if (precision != null) {
			Integer scale = columnInfo.getNativeColumnScale();
			baseType += "(" + precision + (scale != null && scale != 0 ? "," + scale : "") + ")";
		}
		schema.addProperty(new AdditionalProperty(USER_DEFINED_TYPE + " " + userType, baseType), connectionId);
		storer.storeObject(schema);
		return true;
	}

	/**
	 * Stores the columns of an online-captured table in their order, once
	 * "select * from table where 1=2" shows that the source lets the capture
	 * user read the table. When the select is refused no column is stored and
	 * one warning is logged for the capture, unless it was written already.
	 * 
	 * @return whether the privilege warning has been written
	 */
	public static boolean saveColumns(Hashtable columnsMap, String qualifiedTableName, Connection sourceConnection,
			MigrationStorer storer, MdTable table, DBObjectId connectionId, CaptureContext context, String database,
			String schema, String tableName, boolean privilegeWarningWritten) throws PersistenceException, SQLException {
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = sourceConnection.createStatement();
			resultSet = statement.executeQuery("select * from " + qualifiedTableName + " where 1=2");
		} catch (SQLException e) {
			if (!privilegeWarningWritten) {
				Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").warning(
						MessageFormat.format(SQLServerMessages.getString("SQLServer7CapturerColumnsBySelect.0"),
								qualifiedTableName));
			}
			return true;
		} finally {
			CloseableResultSet.close(statement, resultSet);
		}
		for (int i = 1; i <= columnsMap.size(); i++) {
			MdColumn column = (MdColumn) columnsMap.get(Integer.valueOf(i));
			CaptureEvent columnEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_COLUMNS"), column
					.getColumnName());
			context.getAudience().fireListeners(columnEvent);
			storer.storeObject(column);
			columnEvent.setEventId(4);
			context.getAudience().fireListeners(columnEvent);
		}
		return privilegeWarningWritten;
	}
}
