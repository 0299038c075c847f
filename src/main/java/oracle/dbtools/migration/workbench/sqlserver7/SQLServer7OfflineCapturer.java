/*
 * Prepares an offline SQL Server 7 capture from dump folders on disk and feeds it into the capture
 * model. captureInitializeImpl drops and recreates the offline repository tables, registers the
 * selected database folders, and maps each folder to the .dat files it holds. It then hands that
 * map to a SQLServer7DoOfflineCaptureLoad. captureStarting needs that loader, so it must run after
 * initialization. It loads MASTER and then the next database, and commits on the repository
 * connection. captureObjects delegates to the object capturer built during initialization, cleanUp
 * drops the tables again, and generateScripts copies the bundled scripts to a folder.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture.ObjectStatusList;

/**
 * Class that implements the SQL Server Capture Model and connects the appropriate
 * capture sub model.
 *
 */
public class SQLServer7OfflineCapturer extends AbstractOfflineCapturer   {

	/**
	 * Assigned from the persistence manager's connection in captureInitializeImpl. All table DDL
	 * and all dump loading run on it.
	 */
	protected Connection m_repositoryConnection = null;
	
	/** the storer */
	protected MigrationStorer m_storer = null;
	/**
	 * Created in captureInitializeImpl, so captureObjects only works after initialization has run.
	 */
	protected SQLServer7CaptureObjectsOfflineCapturer m_captureObjectsOfflineCapturer = null;
	
	/**
	 * Null until captureInitializeImpl has gathered the dump files, and captureStarting reads from
	 * it.
	 */
	protected SQLServer7DoOfflineCaptureLoad dsml = null;	
	
	private static SQLServer7CaptureQueries s_captureQueries = null;

	
	public String[] getScriptFiles(int migration_id) throws OfflineCaptureException   {
		return null;
	}
	
	/**
	 * Returns "SQLServer7" followed by the prefix, so "/dump" gives "SQLServer7/dump". filePrefix
	 * must name a readable directory, because File.list returns null otherwise and the folder loop
	 * then fails. Each immediate subfolder holds one database's dump files.
	 */
	public String captureInitializeImpl(String filePrefix, Properties props) throws OfflineCaptureException {
        // The object capturer is given whatever storer is set at this moment, so setStorer must be
        // called before initialization.
        setRepositoryConnection(MigrationAddin.getPersistenceManager().getConn());
        m_captureObjectsOfflineCapturer = new SQLServer7CaptureObjectsOfflineCapturer(getStorer(), MigrationAddin.getPersistenceManager().getConn());
        // Keys are the database folder File objects and values are their .dat file lists. The map
        // is consumed by convertBcpDumpToXML.
        HashMap databaseObjectStatusMap = new HashMap();
        Statement statement = null;
        Connection repositoryConnection = getRepositoryConnection();
        ArrayList selectedDatabaseList = getSelectedDatabaseList();
		
		try {
			try{  //Drop tables if already exist
				SQLServer7OfflineCaptureTables offlineCaptureTables = new SQLServer7OfflineCaptureTables();
				String[] dropTablesString = offlineCaptureTables.getDropStatements();

				// Each drop gets its own try so that a table that does not yet exist neither stops
				// the remaining drops nor the create step.
				for(String drop_table : dropTablesString){
					try {
						statement = repositoryConnection.createStatement();
						statement.executeUpdate(drop_table);
					}
					catch(SQLException e){
						//Ignore since no harm is caused if tables does not exist while dropping them
					}
					finally {
						try {
							if (statement != null) {
								statement.close();
							}
						} catch (SQLException e) {
							//ignore
						}
					}
				}
			}
			finally	{
				// Closing a JDBC Statement that is already closed has no effect, so closing the
				// last statement again here is harmless.
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (SQLException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
			//Create Repository Tables
			SQLServer7OfflineCaptureTables offlineCaptureTables = new SQLServer7OfflineCaptureTables();
			String[] tables_createQueries = offlineCaptureTables.getCreateStatements();
			// Unlike the drops, any failed create aborts initialization. The dump loading below
			// therefore never runs against missing tables.
			for (String create : tables_createQueries){
		        try {
					statement = repositoryConnection.createStatement();
		            statement.executeUpdate(create);
		        }
		        catch(SQLException e) {
		        	throw new OfflineCaptureException(e);
		        }
		        finally {
		           try {
		              if (statement != null) {
		                 statement.close();
		              }
		           } catch (SQLException e) {
		              //ignore
		           }
		        }
			}
		}
		finally {
	        try {
	            if (statement != null) {
	               statement.close();
	            }
	        } catch (SQLException e) {
	        //ignore
	        }
		}
		
		
		
         File dir = new File(filePrefix);
         File subdir = null;
         File datFile = null;
         // Only names are returned, which is why each entry is joined back onto filePrefix below.
         String[] list_of_files = dir.list();
         String[] fileNames = null;
         
         // collect the .dat dump files of every database folder
         for (String database : list_of_files){
        	 // Plain files in the prefix folder are skipped; only subfolders count as databases.
        	 if (new File(filePrefix+File.separator+database).isDirectory()){
	        	 // Every subfolder's dumps go into the map, but only folders named in the selected
	        	 // list are registered for capture. With folders MASTER and Sales and only Sales
	        	 // selected, both are loaded and only Sales is registered.
	        	 if(selectedDatabaseList.contains(database))
	        	 {
	        		 addDatabaseToCapture(database);
	        	 }
	        	 subdir = new File(filePrefix+File.separator+database);
	        	 ObjectStatusList olist  = new ObjectStatusList();
	        	 fileNames = subdir.list();
                 for (String fileName : fileNames ){
                    // The suffix check is case-sensitive in two forms only, so "x.dat" and "x.DAT"
                    // are taken but "x.Dat" is ignored.
                    if(fileName.endsWith(".dat") || fileName.endsWith(".DAT")){
                    	datFile = new File(filePrefix+File.separator+database+File.separator+fileName);
                    	olist.add(datFile,"Available");
                    }
                 }
                 // Keyed by the folder File rather than its name. A folder with no .dat files
                 // still gets an empty list.
                 databaseObjectStatusMap.put(subdir, olist);
        	 }
         }//end of for-loop
         
         
		//start the dumptoxml process
		dsml = new SQLServer7DoOfflineCaptureLoad(repositoryConnection);

		try {
			dsml.convertBcpDumpToXML(databaseObjectStatusMap);
		}
		catch(Exception e){
			throw new OfflineCaptureException(e);
		}
		
		return "SQLServer7"+filePrefix;
	}
	
	/**
	 * Loads MASTER first, then the database returned by getNextDatabase, and commits once so both
	 * loads are kept together. Any failure is logged and rethrown unchecked, and the commit is
	 * skipped. Requires captureInitializeImpl to have created dsml.
	 */
	public void captureStarting(){
		try
		{
			File file = dsml.getDbFile("MASTER");			
			Connection conn = getRepositoryConnection();
			
			// MASTER always gets id 1. This matches the db_id = 1 filter that the offline
			// privilege queries put on ss7_sysdatabases.
			int db_id = 1;
			dsml.populateSourceModel(conn,file,db_id);
			
 			String database_name = getNextDatabase();
 			
 			file = dsml.getDbFile(database_name);
			
			// The id is looked up by name after MASTER is loaded. It is stored in a static field,
			// so every capturer in the JVM sees the same current database.
			db_id = dsml.getDbId(conn, database_name);
 			SQLServer7AbstractCapturer.OfflineDbId = db_id;
			
			dsml.populateSourceModel(conn,file,db_id);
			conn.commit();
		}
		catch (Exception e)
		{
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new RuntimeException(e);
		}
		

	}
	
	/**
	 * Drops every offline table. Unlike initialization, the first failed drop throws, and the
	 * tables after it stay in place.
	 */
	public void cleanUp() throws OfflineCaptureException { //drop offline tables
		Connection repositoryConnection = getRepositoryConnection();
		Statement statement = null;
		
		try {
			SQLServer7OfflineCaptureTables offlineCaptureTables = new SQLServer7OfflineCaptureTables();
			String[] dropQueries = offlineCaptureTables.getDropStatements();
			for (String drop : dropQueries){
				try {
					statement = repositoryConnection.createStatement();
					statement.executeUpdate(drop);
				}
				catch(SQLException e) {
					throw new OfflineCaptureException(e);
				}
				finally {
					try {
						if (statement != null) {
							statement.close();
						}
					} catch (SQLException e) {
						//ignore
					}
				}
			}
		}
		finally	{
			try  {
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException e) {
				//ignore
			}
		}
	}

	/**
	 * Copies six classpath resources into the folder, keeping any file already there. It returns
	 * bare file names in a different order from the copy order.
	 */
	public String[] generateScripts(String destinationFolderPath, int migrationId) throws OfflineCaptureException   {
		// copy the bundled offline capture scripts into the destination folder
		String scriptFolder = "/oracle/dbtools/migration/workbench/plugin/sqlserver7files";
		writeFile(destinationFolderPath, scriptFolder, "create_ss7_emulation_views.sql");
		writeFile(destinationFolderPath, scriptFolder, "OMWB_OFFLINE_CAPTURE.BAT");
		writeFile(destinationFolderPath, scriptFolder, "SS7_BCP_SCRIPT.BAT");
		writeFile(destinationFolderPath, scriptFolder, "drop_ss7_emulation_views.sql");
		writeFile(destinationFolderPath, scriptFolder, "properties.sql");
		writeFile(destinationFolderPath, scriptFolder, "sqlserver7.ocp");
		return new String[] { "OMWB_OFFLINE_CAPTURE.BAT", "sqlserver7.ocp", "properties.sql",
				"drop_ss7_emulation_views.sql", "SS7_BCP_SCRIPT.BAT", "create_ss7_emulation_views.sql" };
	}
	
	/**
	 * Copies the classpath resource scriptFolder/fileName in 10000-byte chunks to path/fileName. A
	 * missing resource becomes an OfflineCaptureException wrapping FileNotFoundException. The
	 * target path is returned whether or not a copy happened.
	 */
	public String writeFile(String path, String scriptFolder, String fileName) throws OfflineCaptureException {
		InputStream is = null;
		BufferedOutputStream bos = null;
		File scriptFile = null;
		try {
			is = getClass().getResourceAsStream(scriptFolder+"/"+fileName);
			// The BufferedInputStream constructor does not read, so wrapping a null stream only
			// fails on the first read, and the check below stops that.
			BufferedInputStream bis = new BufferedInputStream(is);
			if(is==null){
				throw new OfflineCaptureException(new FileNotFoundException(scriptFolder+"/"+fileName));
			}
			scriptFile = new File(path + File.separator +fileName);
			// An existing file is never overwritten, so edits to an earlier copy survive a later
			// generateScripts call.
			if (!scriptFile.exists()){
				bos = new BufferedOutputStream(new FileOutputStream(scriptFile));
				byte[] buff = new byte[10000];
				int r;
				while ( (r = bis.read(buff)) > -1) {
					bos.write(buff, 0, r);
				}
				bos.flush();
				bis.close();
			}
		}
		catch(java.io.FileNotFoundException e){
			throw new OfflineCaptureException(e);
		}
		catch (java.io.IOException e){
			throw new OfflineCaptureException(e);
		}
		finally	{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					//ignore
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
		return scriptFile.getPath();
		
	}
	
	/**
	 * Neither argument is kept. The storer comes from setStorer and the connection from
	 * captureInitializeImpl.
	 */
	public SQLServer7OfflineCapturer(MigrationStorer storer, Connection repositoryConnection ){
		super();
	}

	public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter ) throws PersistenceException, CaptureException
	{
		m_captureObjectsOfflineCapturer.captureObjects(objectType, context, filter );
	}
	public String getModelName() throws CaptureException {
		return "SQLServer7";
	}
	public String getSourceURL() throws CaptureException {
		// A fixed string, independent of the dump folder used at initialization.
		return "/tmp/sqlserver7";
	}

	/**
	 * Set a storer for this OfflineCapturer
	 * 
	 * @param storer The MigrationStorer
	 */
	public void setStorer(MigrationStorer storer)
	{
		this.m_storer = storer;
	}
	
	/**
	 * Returns the storer
	 * 
	 * @return The MigrationStorer
	 */
	public MigrationStorer getStorer()
	{	
		return m_storer;
	}
	  
  public Connection getRepositoryConnection() {
		return m_repositoryConnection;
	}
	
	public void setRepositoryConnection(Connection repositoryConnection) {
		this.m_repositoryConnection = repositoryConnection;
	}
}
