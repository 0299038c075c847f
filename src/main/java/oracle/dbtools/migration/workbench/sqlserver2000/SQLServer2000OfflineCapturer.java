/*
 * Prepares and runs an offline capture of SQL Server 2000 from BCP dump folders.
 * captureInitializeImpl must run first: it binds the repository connection, rebuilds the staging
 * tables, collects each database folder's .dat files and hands them to a
 * SQLServer2000DoOfflineCaptureLoad, which it keeps in dsml. captureStarting then uses that loader
 * to fill the source model, first for MASTER and then for the next selected database.
 * captureObjects delegates to the object capturer created during initialization. cleanUp empties
 * the staging tables, and generateScripts copies the packaged dump scripts into a chosen folder.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.ObjectStatusList;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7AbstractCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerMessages;

/**
 * Offline capturer for SQL Server 2000 BCP dumps.
 */
public class SQLServer2000OfflineCapturer extends SQLServer7OfflineCapturer
{
  /**
   * Set by captureInitializeImpl from the persistence manager; the later staging-table work in
   * this class runs on it.
   */
  protected Connection m_repositoryConnection = null;
  protected MigrationStorer m_storer = null;
  /**
   * Created in captureInitializeImpl, so captureObjects works only after initialization.
   */
  protected  SQLServer2000CaptureObjectsOfflineCapturer m_captureObjectsOfflineCapturer = null;

  /**
   * Loader of the converted dumps; null until captureInitializeImpl runs, and captureStarting
   * depends on it.
   */
  protected SQLServer2000DoOfflineCaptureLoad dsml = null;
  /**
   * Maps each database folder under the source path to the list of its .dat files.
   */
  protected HashMap<File, ObjectStatusList> m_DSMLMap = null;
  private String m_modelName;
  private static SQLServer2000CaptureQueries s_captureQueries;

  public SQLServer2000OfflineCapturer(MigrationStorer storer, Connection connection) {

    super(storer, connection);
  }

  /**
   * Captures all the objects for the SQLServer data model for offline mode.
   * @param objectType the MD_ type of the objects to capture.
   * @param context the capture context.
   * @param filter the object filter.
   * @throws PersistenceException
   * @throws CaptureException
   */
  public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
           throws PersistenceException, CaptureException
  {
    // Hands the whole capture to the offline object capturer.
    m_captureObjectsOfflineCapturer.captureObjects(objectType, context, filter);
  }

  /**
   * Gets the model name for the provider.
   * @return String the model name.
   * @throws CaptureException
   */
  public String getModelName() throws CaptureException
  {
    return "SQLServer2000";
  }

  /**
   * Get the source URL.
   * @return String the source url.
   * @throws CaptureException
   */
  public String getSourceURL() throws CaptureException
  {
    return "/tmp/sqlserver2000";
  }

  /**
   * Rebuilds the staging tables and converts the dumps found under sourcePath, which must be an
   * existing readable directory because File.list returns null otherwise. Returns "SQLServer2000"
   * followed by the path, so "/dumps" gives "SQLServer2000/dumps".
   */
  @Override
  public String captureInitializeImpl(String sourcePath, Properties props)
          throws oracle.dbtools.migration.capture.offline.OfflineCaptureException {
    setRepositoryConnection (MigrationAddin.getPersistenceManager().getConn());
    m_captureObjectsOfflineCapturer = new SQLServer2000CaptureObjectsOfflineCapturer(getStorer(),
    															MigrationAddin.getPersistenceManager().getConn());

    Statement stmt = null;

    m_DSMLMap = new HashMap<File, ObjectStatusList>();
    File dbPath = null;

    ArrayList<String> selectedDatabaseList = getSelectedDatabaseList();

    Connection con = getRepositoryConnection();

    // Drop all tables
    try
    {
      // Drop errors are swallowed so that a first run, where the tables do not exist yet, still
      // proceeds.
      String[] dropStmts = new SQLServer2000OfflineCaptureTables().getDropStatements();
      for (String dropStmt : dropStmts) {
        try {
          stmt = con.createStatement();
          stmt.executeUpdate(dropStmt);
        } catch (SQLException sqlE) {}
        finally 		{	if (stmt != null) try { stmt.close(); } catch (SQLException sqlE1) {} }
      }
    }
    finally
    {
      try
      {
        if (stmt != null)
          stmt.close();
      }
      catch (SQLException sqlE)
      {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, sqlE.getStackTrace()[0].toString(), sqlE);
      }
    }

    try
    {
      // Create tables
      String[] createStmts = new SQLServer2000OfflineCaptureTables().getCreateStatements();
      // Unlike the drops, any failing create aborts initialization with an
      // OfflineCaptureException.
      for (String createStmt : createStmts)
      {
        try
        {
          stmt = con.createStatement();
          stmt.executeUpdate(createStmt);
        }
        catch (SQLException sqlE)
        {
        	throw new OfflineCaptureException(sqlE);
        }
        finally
        {
          if (stmt != null)
            try
            {	stmt.close();	}
            catch (SQLException sqlE)
            {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, sqlE.getStackTrace()[0].toString(), sqlE);
            }
        }
      }
    }
    finally
    {
      try
      {
        if (stmt != null){stmt.close();}
      }
      catch (SQLException sqlE){}
    }

    File dumpFolder = new File(sourcePath);
    String[] dbFolderList = dumpFolder.list();

    for (String dbFolderName : dbFolderList)
    {
      // Plain files at the top level are ignored; each subdirectory is treated as one database's
      // dump.
      if (new File(sourcePath + File.separator + dbFolderName).isDirectory())
      {
        // Only selected databases are queued for capture, but every folder's files still go into
        // the map below and are converted.
        if (selectedDatabaseList.contains((dbFolderName)))
          addDatabaseToCapture(dbFolderName);

        dbPath = new File(sourcePath + File.separator + dbFolderName);
        ObjectStatusList objList = new ObjectStatusList();

        String[] dsmlFiles = dbPath.list();
        for (String file : dsmlFiles) {
          // Both lower- and upper-case .dat extensions are accepted, and each file is registered
          // with the same initial status message.
          if (file.endsWith(".dat") || file.endsWith(".DAT")) {
        	  objList.add(new File(sourcePath + File.separator + dbFolderName + File.separator + file) , SQLServerMessages.getString("SQLServer2000OfflineCapturer.0") );
          }
        }
        m_DSMLMap.put(dbPath ,objList);
      }
    }

    dsml = new SQLServer2000DoOfflineCaptureLoad(con);

    try
    {
    	// Any conversion failure, checked or unchecked, is wrapped in OfflineCaptureException.
    	dsml.convertBcpDumpToXML(m_DSMLMap);
    }
    catch (Exception e)
    {
      throw new OfflineCaptureException(e);
    }

    return "SQLServer2000" + sourcePath;
  }

  /**
   * Needs dsml from captureInitializeImpl; each call loads MASTER plus one further database.
   */
  @Override
  public void captureStarting()
  {
	  try
	  {
		  // MASTER is loaded first under database id 1, ahead of the captured database.
		  File masterFile = dsml.getDbFile("MASTER");
		  Connection con = getRepositoryConnection();
		  dsml.populateSourceModel( con , masterFile, 1 );

		  String dbName = getNextDatabase();
		  File dbFile = dsml.getDbFile(dbName);
		  int dbId = dsml.getDbId(con, dbName);
		  // Static field shared with the SQL Server 7 capturers, so the id found here is visible
		  // to all of them until the next call overwrites it.
		  SQLServer7AbstractCapturer.OfflineDbId  = dbId;

		  dsml.populateSourceModel( con , dbFile , dbId );
		  // Commits both loads together; any failure is logged and rethrown unchecked, so callers
		  // see a RuntimeException.
		  con.commit();
	  }
	  catch (Exception e)
	  {
		  Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		  throw new RuntimeException(e);
	  }
  }

  @Override
  public void cleanUp() throws OfflineCaptureException
  {
    Connection con = getRepositoryConnection();
    Statement stmt = null;
    
	  try {
	    String[] truncateStmts = new SQLServer2000OfflineCaptureTables().getTruncateStatements();

	    // The first failing truncate stops cleanup and surfaces as OfflineCaptureException,
	    // leaving later tables untouched.
	    for (String truncate : truncateStmts) {
	        try {
	          stmt = con.createStatement();
	          stmt.executeUpdate(truncate);

	        } catch (SQLException sqlE) {
	        	throw new OfflineCaptureException(sqlE);
	        } finally {
	  	        if (stmt != null) {
	  	          try
	  	          { stmt.close();    }
	  	          catch (SQLException sqlE) { }
	  	        }
	        }
	      }
	  } finally{
 	        try
 	        {
 	          if (stmt != null)
 	            stmt.close();
 	        }
 	        catch (SQLException sqlE)
 	        {
 	        }	  
 	  }
  }

  @Override
  public String[] getScriptFiles(int captureIndex ) throws OfflineCaptureException
  {
	  // No prebuilt script list is provided for any capture index.
	  return null;
  }

  /**
   * Writes the offline capture scripts into the given directory.
   * @param destinationFolderPath the target directory
   * @param captureIndex
   * @return the names of the written script files
   * @throws OfflineCaptureException
   */
  @Override
  public String[] generateScripts(String destinationFolderPath, int captureIndex) throws OfflineCaptureException
  {
    // Classpath resource folder from which the four scripts are copied.
    String scriptpath = "/oracle/dbtools/migration/workbench/plugin/sqlserver2000files";
    writeFile(destinationFolderPath, scriptpath, "OMWB_OFFLINE_CAPTURE.BAT");
    writeFile(destinationFolderPath, scriptpath, "SS2K_BCP_SCRIPT.BAT");
    writeFile(destinationFolderPath, scriptpath, "properties.sql");
    writeFile(destinationFolderPath, scriptpath, "sqlserver2000.ocp");

    // Names the same four files written above, in a different order.
    String[] scriptFiles = {"OMWB_OFFLINE_CAPTURE.BAT","sqlserver2000.ocp","properties.sql", "SS2K_BCP_SCRIPT.BAT"};
    return scriptFiles;
  }

  /**
   * @param storer the m_storer to set
   */
  public void setStorer(MigrationStorer storer) {
	  
    m_storer = storer;
  }

  /**
   * @return the m_storer
   */
  public MigrationStorer getStorer() {
    // Returns the value last passed to setStorer; null until then.
    return m_storer;
  }

/**
 * @return the m_repositoryConnection
 */
public Connection getRepositoryConnection() {
    return m_repositoryConnection;
}

/**
 * @param repositoryConnection the m_repositoryConnection to set
 */
public void setRepositoryConnection(Connection repositoryConnection) {
    this.m_repositoryConnection = repositoryConnection;
}




}
