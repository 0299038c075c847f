/*
 * Tests the parts of the SQL Server online capture that need no server: the catalog query and its
 * filters, the capturer each version's provider hands out, how a refused connection surfaces, and
 * how columns are saved depending on whether the source table can be read. The provider and column
 * tests pass the persistence manager's repository connection as the source connection.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.Test;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;
import oracle.dbtools.migration.workbench.plugin.SQLServer2000Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer2005Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer2008Plugin;
import oracle.dbtools.migration.workbench.plugin.SQLServer7Plugin;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000Capturer;
import oracle.dbtools.migration.workbench.sqlserver2008.SQLServer2008Capturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7Capturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CapturerColumnsBySelect;

/** The online capture's parts that run without a live SQL Server. */
public class OnlineCaptureTest {

    /**
     * Index i pairs with the capturer class at the same index in the provider test.
     */
    private static final MigrationPlugin[] PLUGINS = { new SQLServer7Plugin(), new SQLServer2000Plugin(),
            new SQLServer2005Plugin(), new SQLServer2008Plugin() };

    @Test
    public void catalogQueryLeavesOutSystemDatabasesUnlessFiltered() {
        SQLServer2005CaptureQueries queries = new SQLServer2005CaptureQueries();
        // Without a filter the four system databases are excluded.
        assertEquals("SELECT DISTINCT(CATALOG_NAME) FROM INFORMATION_SCHEMA.SCHEMATA WHERE CATALOG_NAME NOT IN "
                + "('master', 'msdb', 'tempdb', 'model')", queries.getQueryForType("MD_CATALOGS", null));
        // A name-list filter becomes an IN list.
        assertEquals("SELECT DISTINCT(CATALOG_NAME) FROM INFORMATION_SCHEMA.SCHEMATA WHERE CATALOG_NAME IN ('sales')",
                queries.getQueryForType("MD_CATALOGS", new MigrationObjectFilter("MD_CATALOGS", new String[] { "sales" })));
        // A where-clause filter is appended after the column name as given.
        assertEquals("SELECT DISTINCT(CATALOG_NAME) FROM INFORMATION_SCHEMA.SCHEMATA WHERE CATALOG_NAME like 's%'",
                queries.getQueryForType("MD_CATALOGS", new MigrationObjectFilter("MD_CATALOGS", "like 's%'")));
    }

    @Test
    public void eachProviderHandsOutItsVersionsCapturerOnce() throws Exception {
        Class<?>[] capturers = { SQLServer7Capturer.class, SQLServer2000Capturer.class, SQLServer2005Capturer.class,
                SQLServer2008Capturer.class };
        for (int i = 0; i < PLUGINS.length; i++) {
            Connection source = MigrationAddin.getPersistenceManager().getConn();
            MigrationStorer storer = new MigrationStorer();
            ThirdPartyDbProvider provider = PLUGINS[i].getProvider(source);
            OnlineCapturer capturer = provider.getCapturer(storer);
            // The capturer's class must match the version exactly, not a subclass.
            assertEquals(capturers[i], capturer.getClass());
            // A second request with the same storer returns the same instance.
            assertSame(capturer, provider.getCapturer(storer));
        }
    }

    @Test
    public void refusedConnectionIsWrapped() {
        for (MigrationPlugin plugin : PLUGINS) {
            try {
                // The URL points at port 1 on localhost; getProvider must throw rather than
                // return, or fail() ends the test.
                plugin.getProvider("jdbc:jtds:sqlserver://localhost:1/none", "u", "p");
                fail(plugin.getPluginName());
            } catch (MigrationPluginException e) {
                // The wrapped cause must be an SQLException; the message names the plug-in and the
                // cause.
                assertTrue(plugin.getPluginName() + ": " + e.getCause(), e.getCause() instanceof SQLException);
            }
        }
    }

    @Test
    public void columnsAreSavedOnlyWhenTheSourceTableCanBeRead() throws Exception {
        Connection source = MigrationAddin.getPersistenceManager().getConn();
        // A real table in the repository, so saveColumns can read it through the source
        // connection.
        source.createStatement().executeUpdate("create table ONLINE_ORDERS (ID NUMBER(10))");
        MigrationStorer storer = new MigrationStorer();
        MdTable table = (MdTable) storer.storeObject(new MdTable(null, "ONLINE_ORDERS", "ONLINE_ORDERS"));
        Hashtable<Integer, MdColumn> columns = new Hashtable<Integer, MdColumn>();
        // Columns are keyed by position and put in reverse order; the test still expects A,
        // position 1, to be stored first.
        columns.put(2, new MdColumn(table.getKey(), "B", 2));
        columns.put(1, new MdColumn(table.getKey(), "A", 1));
        // A readable table yields false, and both columns are stored.
        assertFalse(SQLServer7CapturerColumnsBySelect.saveColumns(columns, "ONLINE_ORDERS", source, storer, table, null,
                new CaptureContext(), "db", "dbo", "ONLINE_ORDERS", false));
        assertEquals("A", storer.getStoredObjects(MdColumn.class).get(0).getColumnName());
        assertEquals(2, storer.getStoredObjects(MdColumn.class).size());

        MigrationStorer refused = new MigrationStorer();
        // An unreadable table yields true, and the fresh storer receives no column.
        assertTrue(SQLServer7CapturerColumnsBySelect.saveColumns(columns, "NO_SUCH_TABLE", source, refused, table, null,
                new CaptureContext(), "db", "dbo", "NO_SUCH_TABLE", false));
        assertEquals(0, refused.getStoredObjects(MdColumn.class).size());
        // Drops the table so the repository is left as it was.
        source.createStatement().executeUpdate("drop table ONLINE_ORDERS");
    }
}
