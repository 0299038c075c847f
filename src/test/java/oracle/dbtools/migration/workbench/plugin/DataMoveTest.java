/*
 * Tests the data-move output of the SQL Server plug-ins: the bcp unload command written to an
 * offline script, the loader column clause derived from a source and a target column type, and the
 * type mapping of each server version. Two flags of the shared migration configuration change the
 * clauses, so they are reset after every test.
 */
package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;

public class DataMoveTest {

    /**
     * A 2000 plug-in held through the version 7 type, which exposes the methods called here.
     */
    private final SQLServer7Plugin m_plugin = new SQLServer2000Plugin();
    /**
     * Configuration shared by the whole add-in; tests change it in place.
     */
    private final MigrationConfig m_config = MigrationAddin.getMigrationConfig();

    @After
    public void restoreDefaults() {
        m_config.setEmptyStringIsSpace(false);
        m_config.setGenerateClobToBlob(false);
    }

    @Test
    public void bcpCommandUnloadsTheTableIntoItsDataFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m_plugin.getDataExportCommmand("[dbo].[orders]", new MdColumn[0], "dbo.orders",
                new Offline3rdPartyPrintStream(out));
        // The command is the second output line; server, user and password stay as the batch
        // parameters %1, %2 and %3 after -S, -U and -P.
        assertEquals("bcp \"dbo.orders\" out \"data\\dbo.orders.dat\" -q -c -CRAW -t \"<EOFD>\" -r \"<EORD>\" -U%2 -P%3 -S%1",
                out.toString().split("\\R")[1]);
    }

    @Test
    public void sqlLoaderClauseFollowsTheTypes() {
        // A CHR(00) value marks an empty string and loads as NULL by default.
        assertEquals("CHAR(300) \"DECODE(:NOTE, CHR(00), NULL, :NOTE)\"", clause("varchar", "VARCHAR2", 300));
        m_config.setEmptyStringIsSpace(true);
        // With the flag set it loads as a single space.
        assertEquals("CHAR(300) \"DECODE(:NOTE, CHR(00), ' ', :NOTE)\"", clause("varchar", "VARCHAR2", 300));
        // CLOB targets get a fixed 2000000-character field whatever the precision.
        assertEquals("CHAR(2000000)", clause("text", "CLOB", 4000));
        // Precision 3 becomes three fractional-second digits, FF3.
        assertEquals("\"TO_TIMESTAMP(:NOTE, 'YYYY-MM-DD HH24:MI:SS.FF3')\"", clause("DATETIME", "TIMESTAMP", 3));
        assertEquals("\"TO_DATE(:NOTE, 'YYYY-MM-DD HH24:MI:SS')\"", clause("SMALLDATETIME", "DATE", null));
        // Money values lose their commas before loading into NUMBER.
        assertEquals("\"TRANSLATE (:NOTE,'1,','1')\"", clause("MONEY", "NUMBER", 19));
        // Image text is turned from hex into raw bytes unless CLOB-to-BLOB generation is on, as
        // the next assertion shows.
        assertEquals(" CHAR(2000000) \"HEXTORAW (:NOTE)\"", clause("IMAGE", "BLOB", null));
        m_config.setGenerateClobToBlob(true);
        assertEquals(" CHAR(2000000) ", clause("IMAGE", "BLOB", null));
    }

    /**
     * Builds a one-column source and target pair at position 1 and returns the plug-in's clause
     * for them.
     */
    private String clause(String sourceType, String targetType, Integer precision) {
        MdColumn source = new MdColumn(null, "note", 1);
        source.setColumnType(sourceType);
        MdColumn target = new MdColumn(null, "NOTE", 1);
        target.setColumnType(targetType);
        target.setPrecision(precision);
        return m_plugin.formatSQLLoaderColumn(source, target);
    }

    @Test
    public void eachDataTypeMapMapsItsTypes() {
        for (SQLServer7Plugin plugin : new SQLServer7Plugin[] { new SQLServer7Plugin(), new SQLServer2000Plugin(),
                new SQLServer2005Plugin(), new SQLServer2008Plugin() }) {
            MdColumn varchar = plugin.mapColumn(column("varchar", 40));
            assertEquals("VARCHAR2", varchar.getColumnType());
            assertEquals(Integer.valueOf(40), varchar.getPrecision());
        }
        // A varchar with precision -999 maps to CLOB in the 2005 plug-in.
        assertEquals("CLOB", new SQLServer2005Plugin().mapColumn(column("varchar", -999)).getColumnType());
        // The 2000 map has no datetime2 and returns null, while the 2008 map turns it into
        // TIMESTAMP.
        assertEquals(null, new SQLServer2000Plugin().mapColumn(column("datetime2", null)));
        assertEquals("TIMESTAMP", new SQLServer2008Plugin().mapColumn(column("datetime2", null)).getColumnType());
    }

    private static MdColumn column(String type, Integer precision) {
        MdColumn column = new MdColumn(null, "c", 1);
        column.setColumnType(type);
        column.setPrecision(precision);
        return column;
    }
}
