/*
 * Checks how each SQL Server plug-in identifies itself: its display name, the platform versions it
 * claims, its icon, its identifier quoting and its menu registration. The three arrays run in
 * parallel, so index i holds one plug-in, its major version and its version number.
 */
package oracle.dbtools.migration.workbench.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.imageio.ImageIO;

import org.junit.Test;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin.PluginSupportLevel;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;

public class PluginIdentityTest {

    private static final MigrationPlugin[] PLUGINS = { new SQLServer7Plugin(), new SQLServer2000Plugin(),
            new SQLServer2005Plugin(), new SQLServer2008Plugin() };
    private static final int[] MAJOR_VERSIONS = { 7, 8, 9, 10 };
    private static final String[] VERSION_NUMBERS = { "7.0.0", "8.0.0", "9.0.0", "10.0.0" };

    @Test
    public void eachPluginPrefersOnlyItsOwnVersionAndNamesItself() {
        for (int i = 0; i < PLUGINS.length; i++) {
            MigrationPlugin plugin = PLUGINS[i];
            assertEquals("Microsoft SQL Server " + VERSION_NUMBERS[i], plugin.getPluginName());
            // Each plug-in is the preferred choice for its own major version.
            assertEquals(PluginSupportLevel.SUPPORT_LEVEL_PREFERRED_VERSION,
                    plugin.getPlatformSupportLevel("Microsoft SQL Server", MAJOR_VERSIONS[i], 0, null));
            // Every other SQL Server major version gets no support from this plug-in.
            for (int other : MAJOR_VERSIONS) {
                if (other != MAJOR_VERSIONS[i]) {
                    assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE,
                            plugin.getPlatformSupportLevel("Microsoft SQL Server", other, 0, null));
                }
            }
            // Another platform name gets no support even at the matching major version.
            assertEquals(PluginSupportLevel.SUPPORT_LEVEL_NONE,
                    plugin.getPlatformSupportLevel("Sybase Adaptive Server", MAJOR_VERSIONS[i], 0, null));
        }
    }

    @Test
    public void pluginOffersItsIconQuoterAndMenus() throws Exception {
        SQLServer7Plugin plugin = new SQLServer2005Plugin();
        // The icon file must be a resource beside the plug-in class that decodes as an image.
        assertNotNull(ImageIO.read(plugin.getClass().getResource(plugin.getIconFileName())));
        assertEquals("[orders]", plugin.getQuoter().quoteIdentifier("orders"));
        // An already bracketed name is not bracketed again.
        assertEquals("[order details]", plugin.getQuoter().quoteIdentifier("[order details]"));
        plugin.registerMenuItems();
        // Registering menus adds the plug-in's action package to the shared registry of XML-based
        // actions.
        assertTrue(XMLBasedObjectAction.getRegisteredPackages().contains("oracle.dbtools.migration.workbench.plugin.mssql"));
    }
}
