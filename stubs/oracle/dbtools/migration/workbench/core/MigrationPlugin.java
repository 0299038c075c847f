package oracle.dbtools.migration.workbench.core;

import java.sql.Connection;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.datamove.offline.Offline3rdPartyPrintStream;
import oracle.dbtools.migration.workbench.core.preferences.MigrationPluginPreferences;

/**
 * Stand-in for SQL Developer's MigrationPlugin (host, not rebuilt): what the
 * migration workbench asks of a third-party database plug-in.
 */
public interface MigrationPlugin {
    enum PluginSupportLevel {
        SUPPORT_LEVEL_NONE, SUPPORT_LEVEL_PREFERRED_VERSION
    }

    String getPlatformName();

    String getPluginName();

    String getVersionNumber();

    String getPublishedVersion();

    String getPlatformNameforNavigator();

    int getPlatformMask();

    PluginSupportLevel getPlatformSupportLevel(String productName, int majorVersion, int minorVersion, String edition);

    String getIconFileName();

    void registerMenuItems();

    Quoter getQuoter();

    MigrationPluginPreferences getPreferencePanel();

    ThirdPartyDbProvider getProvider(String connectionUrl) throws MigrationPluginException;

    ThirdPartyDbProvider getProvider(String connectionUrl, Properties connectionProperties) throws MigrationPluginException;

    ThirdPartyDbProvider getProvider(String connectionUrl, String username, String password)
            throws MigrationPluginException;

    ThirdPartyDbProvider getProvider(Connection connection) throws MigrationPluginException;

    OfflineCapturer getOfflineCapturer();

    Converter getConverter();

    boolean getDataExportCommmand(String tableName, MdColumn[] columns, String dataFileName,
            Offline3rdPartyPrintStream outputStream);

    String formatSQLLoaderColumn(MdColumn source, MdColumn target);

    String getDatafileExtension();
}
