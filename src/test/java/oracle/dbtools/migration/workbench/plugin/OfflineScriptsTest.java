/*
 * Tests the offline capture scripts each SQL Server plug-in writes. Every version's scripts must
 * exist and be non-empty, and for 2005 the data files its batch scripts unload must match both the
 * tables the offline loader reads and the file names in the sample dump folders.
 */
package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005OfflineCaptureTables;

public class OfflineScriptsTest {

    /**
     * Gives each test a fresh temporary directory, removed when the test ends.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void eachVersionWritesEveryScriptItNames() throws Exception {
        for (MigrationPlugin plugin : new MigrationPlugin[] { new SQLServer7Plugin(), new SQLServer2000Plugin(),
                new SQLServer2005Plugin(), new SQLServer2008Plugin() }) {
            // One subfolder per version, named after its published version.
            File folder = m_folder.newFolder(plugin.getPublishedVersion());
            String[] scripts = plugin.getOfflineCapturer().generateScripts(folder.getPath(), 1);
            assertTrue(scripts.length >= 4);
            for (String script : scripts) {
                assertTrue(plugin.getPublishedVersion() + " " + script, new File(folder, script).length() > 0);
            }
        }
    }

    @Test
    public void sqlServer2005ScriptsWriteTheTablesTheLoaderReads() throws Exception {
        File folder = m_folder.newFolder();
        new SQLServer2005Plugin().getOfflineCapturer().generateScripts(folder.getPath(), 1);
        TreeSet<String> written = new TreeSet<String>();
        for (String script : new String[] { "SS2K5_BCP_SCRIPT.BAT", "OMWB_OFFLINE_CAPTURE.BAT" }) {
            // Captures the word between a backslash and '.dat', the data file name each unload
            // writes.
            Matcher dumpFile = Pattern.compile("\\\\(\\w+)\\.dat").matcher(
                    new String(Files.readAllBytes(new File(folder, script).toPath())));
            while (dumpFile.find()) {
                written.add(dumpFile.group(1));
            }
        }
        TreeSet<String> loaded = new TreeSet<String>();
        for (String table : new SQLServer2005OfflineCaptureTables().getSourceModelTableList()) {
            // Loader table names carry an 'SS2K5_' prefix that the scripts' file names lack, so it
            // is cut off before comparing.
            loaded.add(table.substring("SS2K5_".length()));
        }
        assertEquals(loaded, written);
        // and the sample dump uses these names
        TreeSet<String> sample = new TreeSet<String>(Arrays.asList(new File("src/test/resources/dumps/sqlserver2005/sales")
                .list()));
        sample.addAll(Arrays.asList(new File("src/test/resources/dumps/sqlserver2005/MASTER").list()));
        // Each sample dump file, less its '.dat' extension, must be a name the scripts write.
        for (String file : sample) {
            assertTrue(file, written.contains(file.replace(".dat", "")));
        }
    }
}
