package oracle.dbtools.migration.workbench.sqlserver7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.ObjectStatusList;

/**
 * Loads an offline capture dump of SQL Server 7 into the SS7_ repository tables.
 * The dump holds one folder per database (MASTER for the server-wide tables),
 * one bcp character-mode file per system table (SYSOBJECTS.dat for SS7_SYSOBJECTS):
 * fields end with &lt;EOFD&gt;, rows with &lt;EORD&gt;, an empty field is NULL,
 * binary values are hex, dates yyyy-mm-dd hh:mi:ss.fff. The fields are the
 * repository table's columns after DB_ID, in their CREATE order; missing
 * trailing fields are NULL.
 * 
 * convertBcpDumpToXML turns each database folder into one XML file (a
 * temporary file named after the folder); populateSourceModel loads such a file with the
 * database's DB_ID, replacing the rows loaded before it (MASTER's rows when
 * loading MASTER, the previously captured database's otherwise).
 */
public class SQLServer7DoOfflineCaptureLoad {

	public static final String FIELD_END = "<EOFD>";
	public static final String ROW_END = "<EORD>";

	private final HashMap<String, File> m_dbFiles = new HashMap<String, File>();

	/** Each call names the repository connection it loads into or reads from. */
	public SQLServer7DoOfflineCaptureLoad(Connection repositoryConnection) {
	}

	/** The prefix of this version's repository tables. */
	protected String getTablePrefix() {
		return "SS7_";
	}

	/** The query of a database's id, by name, from the loaded MASTER rows. */
	protected String getDbIdQuery() {
		return "select DBID from " + getTablePrefix() + "SYSDATABASES where DB_ID = 1 and NAME = ?";
	}

	public void convertBcpDumpToXML(HashMap<File, ObjectStatusList> databaseFolders) throws IOException,
			XMLStreamException {
		for (Map.Entry<File, ObjectStatusList> folder : databaseFolders.entrySet()) {
			File xmlFile = File.createTempFile(folder.getKey().getName() + "_", ".xml");
			xmlFile.deleteOnExit();
			try (OutputStream out = new FileOutputStream(xmlFile)) {
				XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
				xml.writeStartDocument("UTF-8", "1.0");
				xml.writeStartElement("database");
				xml.writeAttribute("name", folder.getKey().getName());
				for (File dumpFile : folder.getValue().getFiles()) {
					String fileName = dumpFile.getName();
					xml.writeStartElement("table");
					xml.writeAttribute("name", fileName.substring(0, fileName.lastIndexOf('.')).toUpperCase());
					for (String[] row : readBcpFile(dumpFile)) {
						xml.writeStartElement("row");
						for (String field : row) {
							xml.writeStartElement("f");
							// bcp writes an empty string as one NUL character
							xml.writeCharacters(field.replace("\0", ""));
							xml.writeEndElement();
						}
						xml.writeEndElement();
					}
					xml.writeEndElement();
				}
				xml.writeEndElement();
				xml.writeEndDocument();
				xml.close();
			}
			m_dbFiles.put(folder.getKey().getName(), xmlFile);
		}
	}

	private static List<String[]> readBcpFile(File dumpFile) throws IOException {
		String content = new String(Files.readAllBytes(dumpFile.toPath()), StandardCharsets.ISO_8859_1);
		List<String[]> rows = new ArrayList<String[]>();
		for (String row : content.split(Pattern.quote(ROW_END))) {
			// rows may stand on lines of their own, padded (osql's output)
			row = row.replaceFirst("^\\s+", "");
			if (row.length() > 0) {
				rows.add(row.split(Pattern.quote(FIELD_END)));
			}
		}
		return rows;
	}

	/** The XML file converted from a database's folder ("MASTER" for the server-wide one). */
	public File getDbFile(String database) {
		return m_dbFiles.get(database);
	}

	public int getDbId(Connection connection, String database) throws SQLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = connection.prepareStatement(getDbIdQuery());
			statement.setString(1, database);
			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				throw new SQLException("database " + database + " is not in the dump's MASTER folder");
			}
			return resultSet.getInt(1);
		} finally {
			CloseableResultSet.close(statement, resultSet);
		}
	}

	public void populateSourceModel(Connection connection, File xmlFile, int dbId) throws IOException,
			XMLStreamException, SQLException {
		try (InputStream in = new FileInputStream(xmlFile)) {
			XMLStreamReader xml = XMLInputFactory.newInstance().createXMLStreamReader(in);
			PreparedStatement insert = null;
			List<String> row = new ArrayList<String>();
			int[] columnTypes = null;
			try {
				while (xml.hasNext()) {
					int event = xml.next();
					if (event == XMLStreamConstants.START_ELEMENT && xml.getLocalName().equals("table")) {
						String table = getTablePrefix() + xml.getAttributeValue(null, "name");
						columnTypes = getColumnTypes(connection, table);
						if (columnTypes == null) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, "no repository table " + table);
							continue;
						}
						deleteRows(connection, table, dbId);
						insert = connection.prepareStatement(getInsertStatement(table, columnTypes.length));
					} else if (event == XMLStreamConstants.START_ELEMENT && xml.getLocalName().equals("f")) {
						row.add(xml.getElementText());
					} else if (event == XMLStreamConstants.END_ELEMENT && xml.getLocalName().equals("row")) {
						if (insert != null) {
							insert.setInt(1, dbId);
							for (int i = 0; i < columnTypes.length; i++) {
								setValue(insert, i + 2, columnTypes[i], i < row.size() ? row.get(i) : "");
							}
							insert.executeUpdate();
						}
						row.clear();
					} else if (event == XMLStreamConstants.END_ELEMENT && xml.getLocalName().equals("table")
							&& insert != null) {
						insert.close();
						insert = null;
					}
				}
			} finally {
				xml.close();
				if (insert != null) {
					insert.close();
				}
			}
		}
	}

	/** The JDBC types of the table's columns after DB_ID, or null when there is no such table. */
	private static int[] getColumnTypes(Connection connection, String table) throws SQLException {
		Statement statement = connection.createStatement();
		ResultSet resultSet = null;
		try {
			resultSet = statement.executeQuery("select * from " + table + " where 1 = 0");
			ResultSetMetaData metaData = resultSet.getMetaData();
			int[] types = new int[metaData.getColumnCount() - 1];
			for (int i = 0; i < types.length; i++) {
				types[i] = metaData.getColumnType(i + 2);
			}
			return types;
		} catch (SQLException e) {
			return null;
		} finally {
			CloseableResultSet.close(statement, resultSet);
		}
	}

	private static String getInsertStatement(String table, int columnCount) {
		StringBuilder values = new StringBuilder("?");
		for (int i = 0; i < columnCount; i++) {
			values.append(", ?");
		}
		return "insert into " + table + " values (" + values + ")";
	}

	private static void deleteRows(Connection connection, String table, int dbId) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			statement.executeUpdate("delete from " + table + (dbId == 1 ? " where DB_ID = 1" : " where DB_ID <> 1"));
		} finally {
			statement.close();
		}
	}

	private static void setValue(PreparedStatement insert, int index, int type, String value) throws SQLException {
		if (value.length() == 0) {
			insert.setNull(index, type);
			return;
		}
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
		case Types.DOUBLE:
			insert.setBigDecimal(index, new BigDecimal(value.trim()));
			break;
		case Types.DATE:
		case Types.TIMESTAMP:
			String date = value.trim();
			insert.setTimestamp(index, Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date));
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			insert.setBytes(index, hexToBytes(value.trim()));
			break;
		default:
			insert.setString(index, value);
		}
	}

	private static byte[] hexToBytes(String hex) {
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
