/*
 * Offline capture of SQL Server 2005 dumps into the SS2K5_ repository tables.
 * captureInitializeImpl drops and recreates those tables over the persistence manager's
 * connection. It then maps each database folder of the dump to its .dat files, queues the selected
 * folders for capture and has SQLServer2005DoOfflineCaptureLoad convert every folder to XML.
 * captureObjects hands each object type to the capturer made during that call, so
 * captureInitializeImpl must run first; cleanUp later truncates the tables over the same stored
 * connection. generateScripts writes four files from the plug-in's resource path to the
 * destination and returns their names.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.ObjectStatusList;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000OfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerMessages;

/**
 * Offline capturer for SQL Server 2005 BCP dumps: loads the dump into the
 * SS2K5_ repository tables and captures from them. captureStarting (loading
 * MASTER and the next database) is SQL Server 2000's.
 */
public class SQLServer2005OfflineCapturer extends SQLServer2000OfflineCapturer
{
  /**
   * Null until captureInitializeImpl sets it, so captureObjects depends on that call having run.
   */
  protected SQLServer2005CaptureObjectsOfflineCapturer m_2005CaptureObjectsOfflineCapturer = null;

  public SQLServer2005OfflineCapturer(MigrationStorer storer, Connection connection)
  {
    super(storer, connection);
  }

  /**
   * The capturer that reads the SS2K5_ tables; SQL Server 2008 returns its own.
   */
  protected SQLServer2005CaptureObjectsOfflineCapturer getOfflineCapturer(MigrationStorer storer, Connection conn)
  {
    return new SQLServer2005CaptureObjectsOfflineCapturer(storer, conn);
  }

  @Override
  public String captureInitializeImpl(String sourcePath, Properties props) throws OfflineCaptureException
  {
    // Stored so that cleanUp, which runs later, truncates over this same repository connection.
    Connection con = MigrationAddin.getPersistenceManager().getConn();
    setRepositoryConnection(con);
    // Made only after the connection is known; getOfflineCapturer lets a subclass supply its own
    // capturer.
    m_2005CaptureObjectsOfflineCapturer = getOfflineCapturer(getStorer(), con);

    SQLServer2005OfflineCaptureTables tables = new SQLServer2005OfflineCaptureTables();
    // A failed drop is ignored, so a first run with no tables yet still reaches the creates; a
    // failed create, by contrast, aborts initialization.
    for (String dropStmt : tables.getDropStatements())
    {
      try
      {
        execute(con, dropStmt);
      }
      catch (SQLException sqlE)
      {
        // no harm is done when a table to drop does not exist
      }
    }
    try
    {
      for (String createStmt : tables.getCreateStatements())
        execute(con, createStmt);
    }
    catch (SQLException sqlE)
    {
      throw new OfflineCaptureException(sqlE);
    }

    m_DSMLMap = new HashMap<File, ObjectStatusList>();
    // Each subdirectory of the source path is one database folder; plain files at the top level
    // are skipped.
    for (String dbFolderName : new File(sourcePath).list())
    {
      File dbPath = new File(sourcePath, dbFolderName);
      if (dbPath.isDirectory())
      {
        // Only selected folders are queued for capture, but every folder goes into the map below
        // and is converted to XML.
        if (getSelectedDatabaseList().contains(dbFolderName))
          addDatabaseToCapture(dbFolderName);
        ObjectStatusList objList = new ObjectStatusList();
        for (String file : dbPath.list())
        {
          // The extension test matches only all-lower or all-upper case, so "ORDERS.dat" is kept
          // but "ORDERS.Dat" is not.
          if (file.endsWith(".dat") || file.endsWith(".DAT"))
            objList.add(new File(dbPath, file), SQLServerMessages.getString("SQLServer2000OfflineCapturer.0"));
        }
        m_DSMLMap.put(dbPath, objList);
      }
    }

    // The loader is kept in dsml because it remembers the XML file made for each folder, which
    // later loading reads.
    dsml = new SQLServer2005DoOfflineCaptureLoad(con);
    try
    {
      dsml.convertBcpDumpToXML(m_DSMLMap);
    }
    catch (Exception e)
    {
      throw new OfflineCaptureException(e);
    }
    // The capture id is the model name followed by the path, e.g. "/dumps/x" gives
    // "SQLServer2005/dumps/x".
    return "SQLServer2005" + sourcePath;
  }

  @Override
  public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
      throws PersistenceException, CaptureException
  {
    m_2005CaptureObjectsOfflineCapturer.captureObjects(objectType, context, filter);
  }

  /**
   * Empties the SS2K5_ tables.
   */
  @Override
  public void cleanUp() throws OfflineCaptureException
  {
    try
    {
      // Stops at the first failing truncate and wraps its SQLException.
      for (String truncate : new SQLServer2005OfflineCaptureTables().getTruncateStatements())
        execute(getRepositoryConnection(), truncate);
    }
    catch (SQLException sqlE)
    {
      throw new OfflineCaptureException(sqlE);
    }
  }

  private static void execute(Connection con, String sql) throws SQLException
  {
    // The statement is closed in finally, so a failing drop or create in captureInitializeImpl
    // does not leave it open.
    Statement stmt = con.createStatement();
    try
    {
      stmt.executeUpdate(sql);
    }
    finally
    {
      stmt.close();
    }
  }

  @Override
  public String[] generateScripts(String destination, int captureIndex) throws OfflineCaptureException
  {
    String scriptpath = "/oracle/dbtools/migration/workbench/plugin/sqlserver2005files";
    writeFile(destination, scriptpath, "OMWB_OFFLINE_CAPTURE.BAT");
    writeFile(destination, scriptpath, "SS2K5_BCP_SCRIPT.BAT");
    writeFile(destination, scriptpath, "properties.sql");
    writeFile(destination, scriptpath, "sqlserver2005.ocp");
    // Only bare file names are returned, in an order that differs from the order written.
    return new String[] { "OMWB_OFFLINE_CAPTURE.BAT", "sqlserver2005.ocp", "properties.sql", "SS2K5_BCP_SCRIPT.BAT" };
  }

  @Override
  public String getModelName() throws CaptureException
  {
    return "SQLServer2005";
  }

  @Override
  public String getSourceURL() throws CaptureException
  {
    return "/tmp/sqlserver2005";
  }
}
