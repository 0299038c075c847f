/*
 * Copies a SQL Server 2005 database's schema metadata into the migration repository. It reads
 * catalogs, schemas, users, tables with their columns, indexes, constraints, rules, views, stored
 * programs, triggers and roles, and stores each as an Md* object through the MigrationStorer.
 * captureObjects dispatches on a repository object type name to one capture method. Each method
 * reads its parent objects and names from CaptureContext variables, so the caller must run the
 * levels top down: catalogs first, then schemas, users, tables and the objects that hang off a
 * table. Subclasses supply every SQL text through the abstract builders. They also set m_online,
 * which decides whether each statement also binds the database name as its first parameter.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.AdditionalProperty;
import oracle.dbtools.metadata.persistence.ClobHelper;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConstraint;
import oracle.dbtools.metadata.persistence.MdConstraintDetail;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdIndexDetail;
import oracle.dbtools.metadata.persistence.MdIndexe;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdStoredProgram;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.MdTrigger;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdView;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.metadata.persistence.PrepareClobHelper;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.core.MigrationContext;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CapturerColumnInfo;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CapturerColumnsBySelect;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerConsts;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServerMessages;

/**
 * This is abstract capturer class aims to capture sql server 2005 database
 * metadata to repository. To make this class usable either online or offline
 * mode, most of the methods are abstract.
 */
public abstract class SQLServer2005AbstractCapturer
{

  /**
   * Every query in this class runs on this connection, including the listings of catalogs and
   * objects, and the results are written through m_storer.
   */
  protected Connection m_repositoryConnection = null;

  /**
   * Receives every captured object through storeObject. The object it returns is used afterwards,
   * because its key is what child objects are created with.
   */
  protected MigrationStorer m_storer = null;

  /**
   * Language id given to every MdConstraint, MdView, MdStoredProgram and MdTrigger created here.
   */
  public static final String MY_LANGUAGE_ID = "MSTSQL";
  
  /**
   * Compared case-insensitively with a column's default text in mapTable. A match adds a column
   * property whose name is this same string and whose value is "Y".
   */
  public static final String NEWID_FUNCTION = "(newid())";

  /**
   * Databases that captureCatalog never stores. The comparison lowercases the database name first,
   * so "MSDB" is skipped as well.
   */
  private static String[] s_sqlServerDatabasesToSkip =
  { "master", "msdb", "tempdb", "model" };

  /**
   * Static, so it is shared by every capturer instance. When set, captureCatalog stores only the
   * database whose name matches it, ignoring case.
   */
  private static String s_sqlServerDatabaseToUse = null;

  /**
   * Created on the first call to getCaptureQueries and reused by all instances afterwards.
   */
  private static SQLServer2005CaptureQueries s_captureQueries = null;

  /**
   * Reset at the start of each catalog capture. Each online table capture passes it to saveColumns
   * and replaces it with the value saveColumns returns, so the flag carries over from one table to
   * the next.
   */
  private boolean m_privilegeWarningWritten = false;

  /**
   * Size of the char buffer used to read each CLOB or character stream in pieces. Text longer than
   * this is read in several passes and joined.
   */
  private static int s_chunkSize = 4096;

  /**
   * Decides parameter binding. When true, statements start with the schema or object parameters.
   * When false, the database name is bound first and every later index moves up by one.
   */
  protected boolean m_online = true;

  /**
   * Only keeps the two collaborators. Nothing is queried until a capture method runs.
   */
  public SQLServer2005AbstractCapturer(MigrationStorer storer,
      Connection repositoryConnection)
  {
    m_storer = storer;
    m_repositoryConnection = repositoryConnection;
  }

  public static String getSqlServerDatabaseToUse()
  {
    return s_sqlServerDatabaseToUse;
  }

  /**
   * Sets SQL server database to use
   * 
   * @param sqlServerDatabaseToUse
   *          database to use.
   */
  public static void setSqlServerDatabaseToUse(String sqlServerDatabaseToUse)
  {
    s_sqlServerDatabaseToUse = sqlServerDatabaseToUse;
  }

  /**
   * Object-type filter on alias a2 covering user tables and views. It lists both the one-letter
   * codes and their space-padded two-character forms, so the test matches either form.
   */
  protected String getXTypeWhere()
  {
    return " a2.type IN ('U', 'V', 'U ', 'V ') ";
  }

  /**
   * Same table and view filter as getXTypeWhere, written for the alias o used in index queries.
   */
  protected String getXTypeWhereInIndex()
  {
    return " o.type IN ('U', 'V', 'U ', 'V ')  ";
  }

  /**
   * Index-query condition that leaves out every index row whose name matches the pattern
   * '_WA_Sys%'.
   */
  protected String getForCaptureIndex()
  {
    return " i.name NOT LIKE '_WA_Sys%' ";
  }

  /**
   * Object types captured as stored programs: P, FN, TF and IF. captureStoredProgram maps these
   * same codes to procedure or function subtypes.
   */
  protected String getWhereForStoredPrograms()
  {
    return " ( a.type = 'P' OR a.type = 'FN' OR a.type = 'TF' OR a.type = 'IF') ";
  }

  /**
   * Return preinitialized queries instance
   * 
   * @return instance
   */
  public CaptureQueries getCaptureQueries()
  {
    // Lazy creation of the one shared instance. Later calls from any capturer return the same
    // object.
    if (s_captureQueries == null)
    {
      s_captureQueries = new SQLServer2005CaptureQueries();
    }
    return s_captureQueries;
  }

  /**
   * The abstract builders below return the SQL text for each capture step. In offline mode each
   * statement is expected to take the database name as parameter 1, followed by the parameters the
   * calling method binds.
   */
  protected abstract String andExistsTablesOrProcedures();

  protected abstract String getDatabasesString();

  protected abstract String getSchemasString(String database);

  protected abstract String getSchemaOwnerString(String database);

  protected abstract String getSchemaString(String database);

  protected abstract String getTablesString(String database);

  protected abstract String getColumnsString(String database,
      int databaseObjectId);

  protected abstract String getIdentityString(String database,
      int databaseObjectId, int columnId);

  protected abstract String getBaseTypeString(String database, int xusertype);

  protected abstract String getColumnDefaultString(String database,
      int columnDefaultId);

  protected abstract String getCaptureIndexString(String database);

  protected abstract String getIndexString(String database, int objectId,
      int indexId);

  protected abstract String captureUniqueAndPrimaryKeysString(String database);

  protected abstract String captureForeignKeysString(String database);

  protected abstract String captureTableLevelCheckConstraintString(
      String database);

  protected abstract String captureColumnLevelCheckConstraintString(
      String database);

  protected abstract String captureRulesString(String database);

  protected abstract String captureRulesTextString(String database);

  protected abstract String captureViewOuterString(String database);

  protected abstract String captureViewInnerString(String database);

  protected abstract String captureStoredProgramOuterString(String database);

  protected abstract String captureStoredProgramInnerString(String database,
      String filterClause);

  protected abstract String captureTriggersString(String database);

  protected abstract String captureCommentsString();

  protected abstract String captureRolesString(String database);

  /**
   * Called once per captured role with the role in theGroup and a null user, and later once per
   * repository user with a null group. groups holds the roles captured so far.
   */
  protected abstract void capturePrivileges(Connection connection,
      MigrationStorer model, CaptureContext ctx, ArrayList<MdGroup> groups,
      MdGroup theGroup, MdUser user) throws SQLException,
      PersistenceException;

  /**
   * Receives the complete list of roles stored by captureRoles, after every role and its
   * privileges have been captured.
   */
  protected abstract void captureRoleMembership(Connection connection,
      MigrationStorer model, CaptureContext ctx, ArrayList<MdGroup> groups)
      throws SQLException, PersistenceException;

  /**
   * Capture per individual type objects
   * 
   * @param mdObjectType
   * @param ctx
   * @param filter
   * @throws PersistenceException
   * @throws CaptureException
   */
  public void captureObjects(String mdObjectType, CaptureContext ctx,
      MigrationObjectFilter filter) throws PersistenceException,
      CaptureException
  {
    // Every SQLException raised by the capture methods is converted to a CaptureException at the
    // end of this try.
    try
    {
      int count = 0;
      // Dispatch on the repository type name. Columns are stored by captureTable, index details by
      // captureIndex, and constraint details by the constraint methods, so those three names need
      // no work here. Names that are not listed do nothing.
      if (mdObjectType.equals("MD_CATALOGS"))
        captureCatalog(ctx, filter);
      else if (mdObjectType.equals("MD_SCHEMAS"))
        captureSchema(ctx, filter);
      else if (mdObjectType.equals("MD_USERS"))
        captureUser(ctx, filter);
      else if (mdObjectType.equals("MD_TABLES"))
        captureTable(ctx, filter);
      else if (mdObjectType.equals("MD_COLUMNS"))
        count += 1;
      else if (mdObjectType.equals("MD_INDEXES"))
        captureIndex(ctx);
      else if (mdObjectType.equals("MD_INDEX_DETAILS"))
        count += 1;
      else if (mdObjectType.equals("MD_CONSTRAINTS"))
      {
        // All five constraint kinds are captured in this fixed order from the same context: unique
        // and primary keys, foreign keys, table checks, column checks, rules.
        captureUniqueAndPrimaryKeys(ctx);
        captureForeignKeys(ctx);
        captureTableLevelCheckConstraint(ctx);
        captureColumnLevelCheckConstraint(ctx);
        captureRules(ctx);
      }
      else if (mdObjectType.equals("MD_CONSTRAINT_DETAILS"))
        count += 1;
      else if (mdObjectType.equals("MD_VIEWS"))
        captureView(ctx, filter);
      else if (mdObjectType.equals("MD_STORED_PROGRAMS"))
        captureStoredProgram(ctx, filter);
      else if (mdObjectType.equals("MD_TRIGGERS"))
        captureTriggers(ctx);
      else if (mdObjectType.equals("MD_GROUPS"))
        captureRoles(ctx, filter);
    }
    catch (SQLException e)
    {
      // Wraps the SQL failure so callers only deal with PersistenceException and CaptureException.
      throw new CaptureException(e);
    }
  }

  /**
   * Capture catalog
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureCatalog(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException
  {
    // A new catalog pass starts with no privilege warning recorded, so saveColumns may write it
    // once again.
    m_privilegeWarningWritten = false;
    Statement catStmt = null;
    ResultSet catRs = null;
    // Resets the static set held by SQLServer7CapturerColumnsBySelect before any catalog of this
    // pass is read.
    SQLServer7CapturerColumnsBySelect.clearHashSet();

    try
    {
      // Catalog query needs no parameter binding, filter it by filter string
      String catalogQueryStmt = getDatabasesString();
      HashSet<String> filterHash = null;
      // A filter built for another object type is rejected before any query runs.
      if (filter != null)
        if (!filter.getObjectType().equals("MD_CATALOGS"))
        {
          throw new IllegalArgumentException("Filter is of incorrect type "
              + filter.getObjectType());
        }
      // For filter type 2, the filter's where-clause text is appended verbatim after "d.name". It
      // therefore has to be a complete predicate tail, such as an IN or LIKE expression.
      if (filter != null && filter.getFilterType() == 2)
        catalogQueryStmt += " and d.name " + filter.getWhereClause();
      // For filter type 1, the filter's names go into a set, and each returned name must match one
      // exactly, including case. filterHash stays null for other filter types, which is why every
      // later lookup also checks the type first.
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }
      // Connection id from the context, used as the owner key of each new MdCatalog.
      DBObjectId connId = (DBObjectId) ctx.getContextVariable("CONNECTIONID");

      catStmt = getRepositoryConnection().createStatement();
      // A plain Statement works here because the catalog query has no bind parameters in either
      // mode.
      catRs = catStmt.executeQuery(catalogQueryStmt);
      // Cancellation is checked before each row, so a cancel stops the capture between catalogs
      // and leaves the catalogs already stored in place.
      while (catRs.next() && !ctx.shouldCancel())
      {
        String database = null;
        boolean skip = false;
        database = catRs.getString(1);
        // Three conditions can each mark a database as skipped: it is missing from the name
        // filter, it is a system database, or it differs from the chosen database. Any one of them
        // is enough.
        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(database)))
          skip = true;
        // Let's skip system catalogs
        for (String dbSkip : s_sqlServerDatabasesToSkip)
        {
          // Example: a row "Model" lowercases to "model", which is in the skip list, so it is
          // skipped and the loop stops early.
          if (database.toLowerCase().equals(dbSkip))
          {
            skip = true;
            break;
          }
        }
        // Example: with the database to use set to "Sales", a row "SALES" is kept and "HR" is
        // skipped, because both sides are lowercased.
        if (getSqlServerDatabaseToUse() != null)
          if (!database.toLowerCase().equals(
              getSqlServerDatabaseToUse().toLowerCase()))
            skip = true;

        if (!skip)
        {
          MdCatalog catalog = new MdCatalog(connId);
          catalog.setCatalogName(database);

          // The same event object is fired once before storing, then given event id 4 and fired
          // again after storing. Listeners therefore see both sides of each store.
          CaptureEvent catCreateEvent = new CaptureEvent(
              3,
              MigrationAddinArb.getString("MD_CATALOGS"),
              catalog.getCatalogName());
          ctx.getAudience().fireListeners(catCreateEvent);
          // The stored catalog is not used here. Later levels read the catalog back from the
          // CATALOG context variable.
          MdCatalog theCatalog = (MdCatalog) getStorer().storeObject(catalog);
          catCreateEvent.setEventId(4);
          ctx.getAudience().fireListeners(catCreateEvent);
        }
      }
    }
    finally
    {
      CloseableResultSet.close(catStmt, catRs);
    }
  }

  /**
   * Captures schema
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureSchema(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException
  {
    PreparedStatement schemaStmt = null;
    ResultSet schemaRs = null;
    // The CATALOG context variable must already hold the stored catalog, because its key becomes
    // the parent of each schema.
    MdCatalog catalog = (MdCatalog) ctx.getContextVariable("CATALOG");

    try
    {
      String schemaQueryStmt = getSchemasString(catalog.getCatalogName());

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_SCHEMAS"))
        {
          throw new IllegalArgumentException("Filter is of incorrect type "
              + filter.getObjectType());
        }
      // Filter type 2 appends its where clause to the schema name column s.name. Type 1 is checked
      // row by row below.
      if (filter != null && filter.getFilterType() == 2)
        schemaQueryStmt += " and s.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }
      schemaStmt = getRepositoryConnection().prepareStatement(schemaQueryStmt);
      // Offline, the query takes the database name as its single parameter. Online, it has no
      // parameters.
      if (!m_online)
      {
        schemaStmt.setString(1, getDatabase(ctx));
      }
      schemaRs = schemaStmt.executeQuery();
      while (schemaRs.next() && !ctx.shouldCancel())
      {
        String schemaName = schemaRs.getString(1);
        boolean storeSchema = true;
        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(schemaName)))
          storeSchema = false;
        // Schemas left out by the name filter produce no events and are not stored.
        if (storeSchema)
        {
          MdSchema schema = new MdSchema(catalog.getKey());
          schema.setName(schemaName);
          CaptureEvent schemaCreateEvent = new CaptureEvent(
              3,
              MigrationAddinArb.getString("MD_SCHEMAS"), schemaName);
          ctx.getAudience().fireListeners(schemaCreateEvent);
          MdSchema theSchema = (MdSchema) getStorer().storeObject(schema);
          schemaCreateEvent.setEventId(4);
          ctx.getAudience().fireListeners(schemaCreateEvent);
        }
      }
    }
    catch (SQLException e)
    {
      // Rethrown unchanged. This catch exists only so that the finally block closes the statement
      // in both outcomes.
      throw e;
    }
    finally
    {
      CloseableResultSet.close(schemaStmt, schemaRs);
    }
  }

  /**
   * Captures model level user
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureUser(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException
  {
    // Needs both CATALOG and SCHEMAOBJ in the context, and SCHEMAOBJ must already be stored, since
    // its key parents each user and the schema may be stored again below.
    MdCatalog catalog = (MdCatalog) ctx.getContextVariable("CATALOG");
    MdSchema schema = (MdSchema) ctx.getContextVariable("SCHEMAOBJ");

    PreparedStatement getOwnerStmt = null;
    ResultSet getOwnerRs = null;

    String database = catalog.getCatalogName();
    // Stays empty when the owner query returns no row, so no user is then recognised as the owner.
    String owner = "";
    String ownerQuery = getSchemaOwnerString(database);

    try
    {
      getOwnerStmt = getRepositoryConnection().prepareStatement(ownerQuery);
      // The owner query binds the database and the schema name offline, and only the schema name
      // online. Only the first row's owner is used.
      if (!m_online)
      {
        getOwnerStmt.setString(1, getDatabase(ctx));
        getOwnerStmt.setString(2, schema.getName());
      }
      else
      {
        getOwnerStmt.setString(1, schema.getName());
      }
      getOwnerRs = getOwnerStmt.executeQuery();

      if (getOwnerRs.next())
        owner = getOwnerRs.getString(1);
    }
    finally
    {
      CloseableResultSet.close(getOwnerStmt, getOwnerRs);
    }

    PreparedStatement userStmt = null;
    ResultSet userRs = null;
    try
    {
      String userQuery = getSchemaString(database);

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_USERS"))
        {
          throw new IllegalArgumentException("Filter is of incorrect type "
              + filter.getObjectType());
        }
      // Filter type 2 is appended after "d.name" with a leading AND, so the user query must
      // already contain a WHERE clause.
      if (filter != null && filter.getFilterType() == 2)
        userQuery += " AND d.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }

      userStmt = getRepositoryConnection().prepareStatement(userQuery);
      if (!m_online)
      {
        userStmt.setString(1, getDatabase(ctx));
        userStmt.setString(2, schema.getName());
      }
      else
      {
        userStmt.setString(1, schema.getName());
      }
      userRs = userStmt.executeQuery();

      while (userRs.next() && !ctx.shouldCancel())
      {
        String userName = userRs.getString(1);
        boolean storeUser = true;
        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(userName)))
          storeUser = false;

        if (storeUser)
        {
          // Each user is created under the current schema's key. Column 2 of the row is attached
          // as the "Login" property.
          MdUser theUser = new MdUser(schema.getKey(), userName);
          CaptureEvent userCreateEvent = new CaptureEvent(
              3,
              MigrationAddinArb.getString("MD_USER"), userName);
          ctx.getAudience().fireListeners(userCreateEvent);

          AdditionalProperty ap = new AdditionalProperty("Login", userRs
              .getString(2));
          theUser.addProperty(ap, catalog.getConnectionId());

          // Only the user whose name equals the schema owner is passed to storeObject here. Its
          // new key is then recorded on the schema as the "Schema Owner" property, and the schema
          // is stored again to keep that property.
          if (userName.equals(owner))
          {
            theUser = (MdUser) getStorer().storeObject(theUser);
            AdditionalProperty ownerProperty = new AdditionalProperty("Schema Owner",
                theUser.getKey().toString());
            schema.addProperty(ownerProperty, catalog.getConnectionId());
            schema = (MdSchema) getStorer().storeObject(schema);
          }
          // The second firing happens for every user that passes the filter, whether or not it was
          // stored.
          userCreateEvent.setEventId(4);
          ctx.getAudience().fireListeners(userCreateEvent);
        }
      }
    }
    finally
    {
      CloseableResultSet.close(userStmt, userRs);
    }
  }

  /**
   * Captures table
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureTable(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException, CaptureException
  {
    // captureTable only pulls SCHEMAOBJ from the context and hands the work to mapTable.
    MdTable table = null;
    MdSchema schemaObj = (MdSchema) ctx.getContextVariable("SCHEMAOBJ");
    mapTable(schemaObj, ctx, filter);
  }

  /**
   * Captures table mapping.
   * 
   * @param schemaObj
   *          schema
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   */
  protected void mapTable(MdSchema schemaObj, CaptureContext ctx,
      MigrationObjectFilter filter) throws SQLException, PersistenceException, CaptureException
  {
    // Reads every table of the schema, then for each table reads its columns one by one, looking
    // up identity settings, base type, default text and comments. A table object is stored only
    // when its first column row arrives, so a table whose column query returns no rows is never
    // stored.
    DBObjectId connId = (DBObjectId) ctx.getContextVariable("CONNECTIONID");

    String database = getDatabase(ctx);

    PreparedStatement columnStmt = null;
    PreparedStatement tableStmt = null;
    ResultSet tableRs = null;
    ResultSet columnRs = null;

    try
    {
      String tblQueryStmt = getTablesString(database);

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_TABLES"))
        {
          throw new IllegalArgumentException("Filter is of incorrect type "
              + filter.getObjectType());
        }
      // Filter type 2 narrows the table listing by a.name. Type 1 is applied to each returned name
      // below.
      if (filter != null && filter.getFilterType() == 2)
        tblQueryStmt += " and a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }
      tableStmt = getRepositoryConnection().prepareStatement(tblQueryStmt);
      // The table query binds the database then the schema offline, and only the schema online.
      // Column 1 of each row is the table name and column 2 is its object id.
      if (!m_online)
      {
        tableStmt.setString(1, database);
        tableStmt.setString(2, schemaObj.getName());
      }
      else
      {
        tableStmt.setString(1, schemaObj.getName());
      }

      String qualifiedName;

      tableRs = tableStmt.executeQuery();
      // The cancel check runs before each table, so a cancel never interrupts a table halfway
      // through its columns.
      while (tableRs.next() && ctx.shouldCancel() != true)
      {
        String tableName = tableRs.getString(1);
        boolean storeTable = true;

        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(tableName)))
          storeTable = false;
        if (storeTable)
        {
          int objectId = tableRs.getInt(2);

          MdTable table = null;
          // Holds the table's columns keyed by their 1-based column number, in the order the
          // column query returns them. Both branches after the loop read it.
          Hashtable columnsMap = new Hashtable();
          boolean wasTableObjectStored = false;
          // cnt and columnNumber both start so that the first column row sees the value 1, and
          // each goes up by one per row. They therefore hold the same number for every column.
          int cnt = 1;
          int columnNumber = 0;
          columnRs = null;
          try
          {
            String returnColumnsStmt = getColumnsString(database, objectId);

            columnStmt = getRepositoryConnection().prepareStatement(
                returnColumnsStmt);
            if (!m_online)
            {
              // The column query, like the other per-object queries built from an id, binds only
              // the database, and only offline.
              columnStmt.setString(1, database);
            }

            columnRs = columnStmt.executeQuery();

            while (columnRs.next())
            {
              columnNumber++;
              // The table is built and stored when its first column row arrives. The stored copy,
              // with its key, then parents every column.
              if (!wasTableObjectStored)
              {
                // Example: database Sales, schema dbo and table Orders give the qualified name
                // [Sales].[dbo].[Orders].
                qualifiedName = "[" + database + "].[" + schemaObj.getName()
                    + "].[" + tableName + "]";

                table = new MdTable(schemaObj.getKey(), tableName,
                    qualifiedName);
                // get comments if any
                PreparedStatement commentStmt = null;
                ResultSet commentRs = null;
                try
                {
                  String commentQuery = captureCommentsString();

                  commentStmt = getRepositoryConnection().prepareStatement(
                      commentQuery);
                  // The comment query takes the object id and a sub-id. A sub-id of 0 asks for the
                  // table's own comment, and columns below pass their column number instead.
                  commentStmt.setInt(1, objectId);
                  commentStmt.setInt(2, 0);

                  commentRs = commentStmt.executeQuery();
                  if (commentRs.next()) table.setComments(commentRs
                      .getString(1));
                }
                catch (SQLException e)
                {
                  // A failed comment lookup is logged and the table is stored without comments,
                  // instead of failing the capture.
                  MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                      SQLServerMessages
                          .getString("SQLServer2005AbstractCapturer.106"), e);
                }
                finally
                {
                  CloseableResultSet.close(commentStmt, commentRs);
                }
                CaptureEvent tableCreateEvent = new CaptureEvent(
                    3, MigrationAddinArb
                        .getString("MD_TABLES"), tableName);
                ctx.getAudience().fireListeners(tableCreateEvent);
                table = (MdTable) getStorer().storeObject(table);
                tableCreateEvent.setEventId(4);
                ctx.getAudience().fireListeners(tableCreateEvent);
              }

              wasTableObjectStored = true;
              // Column 4 of the column row is the column id. The identity query uses it to find
              // this column's identity settings.
              int colId = columnRs.getInt(4);

              String returnIdentityStmt = getIdentityString(database,
                  objectId, colId);

              // The identity values default to 0 and are not treated as an identity when the query
              // returns no row.
              long seed = 0;
              long increment = 0;
              long lastUsedValue = 0;
              boolean sparse = false;
              boolean seed_is_null = false;
              boolean increment_is_null = false;
              boolean lastUsedValue_is_null = false;
              PreparedStatement identityStmt = null;
              ResultSet identityRs = null;
              try
              {
                identityStmt = getRepositoryConnection().prepareStatement(
                    returnIdentityStmt);

                if (!m_online)
                {
                  identityStmt.setString(1, database);
                }

                identityRs = identityStmt.executeQuery();

                // Any returned row marks the column as an identity column, even if some of its
                // values are null. wasNull, read right after each getLong, records which values
                // were actually null.
                if (identityRs.next())
                {
                  sparse = true;

                  seed = identityRs.getLong(1);
                  seed_is_null = identityRs.wasNull();
                  increment = identityRs.getLong(2);
                  increment_is_null = identityRs.wasNull();
                  lastUsedValue = identityRs.getLong(3);
                  lastUsedValue_is_null = identityRs.wasNull();
                }
              }
              catch (SQLException e)
              {
                // An identity lookup failure is logged and the column is then captured as an
                // ordinary column.
                MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                    "Capture", e);
              }
              finally
              {
                CloseableResultSet.close(identityStmt, identityRs);
              }

              // MD_COLUMNS and possible MD_UDT (if user defined columns are
              // present)
              SQLServer7CapturerColumnInfo columnInfo = new SQLServer7CapturerColumnInfo();

              // tableName is replaced by column 1 of the column row. That value is the one used in
              // the qualified name passed to saveColumns and in the warning below.
              tableName = columnRs.getString(1);

              // Column 5 holds the type name as declared, which may be a user-defined type. It is
              // kept in userColType for registerUserDefinedType even after the native type is
              // replaced.
              String userColType = columnRs.getString(5);

              columnInfo.setNativeColumnName(columnRs.getString(3));
              columnInfo.setNativeColumnType(userColType);

              // Column 6 is the length and column 8 the scale. A SQL NULL in either becomes a null
              // length or scale, not 0.
              int length = columnRs.getInt(6);
              boolean lengthNull = columnRs.wasNull();
              if (lengthNull)
                columnInfo.setNativeColumnLength(null);
              else
                columnInfo.setNativeColumnLength(length);

              int scale = columnRs.getInt(8);
              boolean scaleNull = columnRs.wasNull();
              if (scaleNull)
                columnInfo.setNativeColumnScale(null);
              else
                columnInfo.setNativeColumnScale(scale);

              // Column 9 is the nullability status. Later, 0 makes the column NOT NULL and any
              // other value makes it nullable.
              int status = columnRs.getInt(9);
              columnInfo.setStatus(status);

              // Column 7 is the precision, column 10 the type id, column 11 the user type number
              // and column 12 the default object id.
              int precision = columnRs.getInt(7);
              boolean precisionNull = columnRs.wasNull();

              int typeId = columnRs.getInt(10);
              int xusertype = columnRs.getInt(11);
              int defaultId = columnRs.getInt(12);

              // The base type name is looked up from the user type number. It is null if the
              // lookup finds nothing or fails.
              String base_xtypename = baseType(xusertype, database);

              // The default text is fetched for the default id. The base type is passed along but
              // does not change the result.
              String defaultValue = columnDefault(defaultId, database, base_xtypename);
              columnInfo.setColumnDefaultText(defaultValue);

              boolean fallback_to_varbinary = false;
              // A type id above 256 takes the user-defined-type path. The column's native type
              // becomes its base type, or varbinary when the base type is not one that is handled.
              if (typeId > 256)
              {
                // Fallback example: when the base type is null or not in the handled list, a
                // warning is logged and the column becomes a nullable varbinary with precision
                // 8000. The length rules below are then skipped.
                if (baseTypeIsNotHandled(base_xtypename))
                {
                  Logger
                      .getLogger(
                          "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
                      .warning(
                          SQLServer2005Arb.format(SQLServer2005Arb.CLR_USER_DEFINED_TYPE,
                              "[" + database + "].[" + schemaObj.getName()
                                  + "].[" + tableName + "]", columnInfo
                                  .getNativeColumnName()));
                  base_xtypename = "varbinary";
                  columnInfo.setStatus(1);
                  columnInfo.setNativeColumnPrecision(8000);
                  fallback_to_varbinary = true;
                }
                columnInfo.setNativeColumnType(base_xtypename);
              }

              if (!fallback_to_varbinary)
              {
                String colType = columnInfo.getNativeColumnType();
                // For character and binary types the precision comes from the length, not from
                // column 7.
                if (colType.equalsIgnoreCase("varchar")
                    || colType.equalsIgnoreCase("nvarchar")
                    || colType.equalsIgnoreCase("nchar") || colType.equalsIgnoreCase("char")
                    || colType.equalsIgnoreCase("varbinary")
                    || colType.equalsIgnoreCase("binary"))
                {
                  if (lengthNull)
                    columnInfo.setNativeColumnPrecision(null);
                  else
                  {
                    if (!colType.equalsIgnoreCase("nvarchar")
                        && !colType.equalsIgnoreCase("nchar"))
                      columnInfo.setNativeColumnPrecision(length);
                    else
                    {
                      // national character lengths are in bytes
                      if (length != -1) length = length / 2;
                      columnInfo.setNativeColumnPrecision(length);
                    }
                  }
                }
                else if (precisionNull)
                  columnInfo.setNativeColumnPrecision(null);
                else
                  columnInfo.setNativeColumnPrecision(precision);
              }

              // Precision and scale are passed through
              // SQLServer7CapturerColumnsBySelect.getPrecisionScaleIdentity, and both are
              // overwritten with its result.
              Integer []precisionAndScale = getPrecisionScaleIdentity(
                  columnInfo.getNativeColumnType(), columnInfo.getNativeColumnPrecision(),
                  columnInfo.getNativeColumnScale());

              columnInfo.setNativeColumnPrecision(precisionAndScale[0]);
              columnInfo.setNativeColumnScale(precisionAndScale[1]);

              MdColumn mdColumn = null;
              // The identity constructor depends on which values were non-null. With seed 1,
              // increment 1 and a null last value, the seed-and-increment form is used. When the
              // increment is also null, only the seed is passed.
              if (sparse)
                if (!seed_is_null && !increment_is_null && !lastUsedValue_is_null)
                  mdColumn = new MdIdentityColumn(table.getKey(), columnInfo
                      .getNativeColumnName(), Integer.valueOf(columnNumber),
                      seed, increment, lastUsedValue, connId);
                else if (!seed_is_null && !increment_is_null)
                  mdColumn = new MdIdentityColumn(table.getKey(), columnInfo
                      .getNativeColumnName(), Integer.valueOf(columnNumber),
                      seed, increment, connId);
                else
                  mdColumn = new MdIdentityColumn(table.getKey(), columnInfo
                      .getNativeColumnName(), Integer.valueOf(columnNumber),
                      seed, connId);
              else
                mdColumn = new MdColumn(table.getKey(), columnInfo
                    .getNativeColumnName(), cnt);
              mdColumn.setColumnType(columnInfo.getNativeColumnType());
              mdColumn.setDefaultValue(columnInfo.getColumnDefaultText());

              // The default text must be non-null at this point, because it is compared directly.
              // A match adds the NEWID property described at the constant.
              if (columnInfo.getColumnDefaultText().equalsIgnoreCase(NEWID_FUNCTION))
              {
            	mdColumn.addProperty(NEWID_FUNCTION, "Y", connId);
              }
              
              if (columnInfo.getStatus() == 0) 
                mdColumn.setNullable("N");
              else
                mdColumn.setNullable("Y");

              String mdtype = columnInfo.getNativeColumnType().toLowerCase();

              // Example: varchar, nvarchar or varbinary with precision -1 is stored with precision
              // -999. Every other case keeps the precision computed above, including null.
              if (columnInfo.getNativeColumnPrecision() != null
                  && columnInfo.getNativeColumnPrecision().intValue() == -1
                  && (mdtype.equals("varchar") || mdtype.equals("nvarchar") || mdtype
                      .equals("varbinary")))
              {
                mdColumn.setPrecision(-999);
              }
              else
                mdColumn.setPrecision(columnInfo.getNativeColumnPrecision());
              mdColumn.setScale(columnInfo.getNativeColumnScale());
              PreparedStatement commentStmt = null;
              ResultSet commentRs = null;
              try
              {
                String commentQuery = captureCommentsString();

                commentStmt = getRepositoryConnection().prepareStatement(
                    commentQuery);
                // Column comments use the table's object id with the column number as sub-id.
                // Example: the third column row asks for (objectId, 3).
                commentStmt.setInt(1, objectId);
                commentStmt.setInt(2, columnNumber);

                commentRs = commentStmt.executeQuery();
                if (commentRs.next()) mdColumn.setComments(commentRs
                    .getString(1));
              }
              catch (SQLException e)
              {
                MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                    SQLServerMessages
                        .getString("SQLServer2005AbstractCapturer.106"), e);
              }
              finally
              {
                CloseableResultSet.close(commentStmt, commentRs);
              }
              // Columns are keyed by column number, which starts at 1 and has no gaps. The offline
              // loop below relies on this when it reads keys 1 to size.
              columnsMap.put(new Integer(columnNumber), mdColumn);
              // For a type id above 256 the user-defined type is registered with the storer, using
              // the declared type name from column 5 and the column just built.
              if (typeId > 256)
              {
                // For CLR user defined type
                SQLServer7CapturerColumnsBySelect.registerUserDefinedType(
                    getStorer(), userColType, schemaObj, columnInfo, mdColumn);
              }
              cnt++;
            }
            // The column statement is closed as soon as its rows are read, so only one column
            // statement is open per table.
            CloseableResultSet.close(columnStmt, columnRs);
            // Online, all of a table's columns are saved at once by saveColumns, which also
            // receives and returns the privilege-warning flag. Offline, each column is stored here
            // in column-number order, with the usual pair of events.
            if (m_online)
            {
              m_privilegeWarningWritten = 
                SQLServer7CapturerColumnsBySelect.saveColumns(columnsMap,
                    "[" + database + "].[" + schemaObj.getName() + "].["
                        + tableName + "]", getRepositoryConnection(),
                    getStorer(), table, connId, ctx, database,
                    schemaObj.getName(), tableName, m_privilegeWarningWritten);
            }
            else
            {
              for (int i = 1; i <= columnsMap.size(); i++)
              {
                MdColumn column = (MdColumn) columnsMap.get(new Integer(i));
                CaptureEvent columnCreateEvent = new CaptureEvent(
                    3, MigrationAddinArb
                        .getString("MD_COLUMNS"), column.getColumnName());
                ctx.getAudience().fireListeners(columnCreateEvent);
                column = (MdColumn) getStorer().storeObject(column);
                columnCreateEvent.setEventId(4);
                ctx.getAudience().fireListeners(columnCreateEvent);
              }
            }
          }
          catch (SQLException sqle)
          {
            // A column-level failure is logged and its statement closed, then rethrown. The outer
            // catch logs it again and the capture of the remaining tables stops.
            MigrationLogUtil.logThrowable(sqle.getLocalizedMessage(),
                "Capture", sqle);
            CloseableResultSet.close(columnStmt, columnRs);
            throw sqle;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, including those from storing, is logged with the capture message and
      // rethrown unchanged.
      MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
          SQLServerMessages.getString("SQLServer2005AbstractCapturer.106"),
          e);
      throw e;
    }
    finally
    {
      // Closing again here covers the paths where an exception skipped the earlier close calls.
      CloseableResultSet.close(columnStmt, columnRs);
      CloseableResultSet.close(tableStmt, tableRs);
    }
  }

  /**
   * When capturing columns, check here to see if the base type for a user
   * defined type is a column type we handle. If not we'll substitute it with a 
   * VARBINARY type.
   * 
   * @param baseTypeName
   * @return true if the base type is not handled
   */
  protected boolean baseTypeIsNotHandled(String baseTypeName)
  {
    // A null base type counts as not handled, so a user type whose base could not be looked up
    // falls back to varbinary.
    if (baseTypeName == null) return true;
    // The name is uppercased, so the match ignores case. Example: "nvarchar" matches NVARCHAR and
    // returns false, while a name such as "geometry" matches nothing and returns true.
    String upperBaseTypeName = baseTypeName.toUpperCase();
    boolean not_handled = true;

    if (upperBaseTypeName.equals("BIGINT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("DECIMAL"))
      not_handled = false;
    else if (upperBaseTypeName.equals("INT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("NUMERIC"))
      not_handled = false;
    else if (upperBaseTypeName.equals("SMALLINT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("MONEY"))
      not_handled = false;
    else if (upperBaseTypeName.equals("TINYINT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("SMALLMONEY"))
      not_handled = false;
    else if (upperBaseTypeName.equals("BIT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("FLOAT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("REAL"))
      not_handled = false;
    else if (upperBaseTypeName.equals("DATETIME"))
      not_handled = false;
    else if (upperBaseTypeName.equals("SMALLDATETIME"))
      not_handled = false;
    else if (upperBaseTypeName.equals("CHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("TEXT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("VARCHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("VARCHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("SYSNAME"))
      not_handled = false;
    else if (upperBaseTypeName.equals("NCHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("NTEXT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("NVARCHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("NVARCHAR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("BINARY"))
      not_handled = false;
    else if (upperBaseTypeName.equals("IMAGE"))
      not_handled = false;
    else if (upperBaseTypeName.equals("VARBINARY"))
      not_handled = false;
    else if (upperBaseTypeName.equals("VARBINARY"))
      not_handled = false;
    else if (upperBaseTypeName.equals("CURSOR"))
      not_handled = false;
    else if (upperBaseTypeName.equals("TIMESTAMP"))
      not_handled = false;
    else if (upperBaseTypeName.equals("SQL_VARIANT"))
      not_handled = false;
    else if (upperBaseTypeName.equals("UNIQUEIDENTIFIER"))
      not_handled = false;
    else if (upperBaseTypeName.equals("TABLE"))
      not_handled = false;
    else if (upperBaseTypeName.equals("XML")) not_handled = false;

    return not_handled;
  }

  /**
   * Looks up the base type name of a user type.
   * 
   * @param xusertype
   * @param database
   * @return the base type name, or null if not found
   */
  protected String baseType(int xusertype, String database)
  {
    String baseTypeName = null;
    PreparedStatement bStmt = null;
    ResultSet bRs = null;

    try
    {
      // The base-type query is built around the user type number. Offline it also binds the
      // database name.
      String baseTypeQuery = getBaseTypeString(database, xusertype);

      bStmt = getRepositoryConnection().prepareStatement(baseTypeQuery);
      if (!m_online)
      {
        bStmt.setString(1, database);
      }

      bRs = bStmt.executeQuery();
      // Only the first row is read. With no rows the result stays null.
      if (bRs.next()) baseTypeName = bRs.getString(1);
    }
    catch (SQLException se)
    {
      // Lookup failures are logged and not thrown, so callers receive null and treat it as an
      // unhandled base type.
      MigrationLogUtil.logThrowable(se.getLocalizedMessage(), "Capture", se);
    }
    finally
    {
      CloseableResultSet.close(bStmt, bRs);
    }
    return baseTypeName;
  }

  /**
   * Reads the text of a column default.
   * 
   * @param cdefId
   * @param database
   * @param type
   * @return the default text, or null if there is none
   * @throws CaptureException
   */
  private String columnDefault(int cdefId, String database, String type)
      throws CaptureException
  {
    String defaultText = null;
    PreparedStatement dStmt = null;
    ResultSet dRs = null;
    // Starts true, so a default that could not be read or has no text yields null instead of an
    // empty string.
    boolean eofFound = true;
    StringBuffer stringBuffer = new StringBuffer();

    // An id of 0 means the column has no default, and no query is run.
    if (cdefId == 0) return defaultText;
    try
    {
      String columnDefaultQuery = getColumnDefaultString(database, cdefId);

      dStmt = getRepositoryConnection().prepareStatement(columnDefaultQuery);
      if (!m_online)
      {
        dStmt.setString(1, database);
      }

      dRs = dStmt.executeQuery();
      // Every row's CLOB is appended to the same buffer. eofFound reflects only the last row: it
      // becomes false when that row had a CLOB to read.
      while (dRs.next())
      {
        Reader reader = null;
        Clob clob = dRs.getClob(1);
        if (clob != null) reader = clob.getCharacterStream();
        eofFound = (reader == null) ? true : false;
        char[] readBuffer = new char[s_chunkSize];
        int n = 0;
        if (!eofFound)
        {
          try
          {
            while ((n = reader.read(readBuffer)) != -1)
              stringBuffer.append(new String(readBuffer, 0, n));
          }
          catch (IOException ioe)
          {
            // A read failure in the middle of the text aborts the column capture with a
            // CaptureException, unlike SQL failures, which are only logged.
            throw new CaptureException(ioe);
          }
        }
      }
    }
    catch (SQLException se)
    {
      MigrationLogUtil.logThrowable(se.getLocalizedMessage(), "Capture", se);
    }
    finally
    {
      CloseableResultSet.close(dStmt, dRs);
    }
    if (!eofFound)
    {
      defaultText = stringBuffer.toString();
      // Example: the text "create default d1 as 5" contains " as " at index 17, so the default
      // becomes the text after it, "5". Text without " as ", or with it at index 0, is kept whole.
      int n = defaultText.toLowerCase().indexOf(" as ");
      if (n > 0) defaultText = defaultText.substring(n + 4);
    }
    return defaultText;
  }

  /**
   * Captures index
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */

  protected void captureIndex(CaptureContext ctx) throws SQLException,
      PersistenceException
  {
    // Indexes are captured for the one table named by the TABLE and SCHEMA context variables.
    // TABLEID must hold that table's repository key.
    String database = getDatabase(ctx);
    String qIndexes = getCaptureIndexString(database);

    MdIndexe index = null;
    PreparedStatement indexStmt = null;
    ResultSet indexRs = null;

    try
    {
      String table = (String) ctx.getContextVariable("TABLE");
      String schema = (String) ctx.getContextVariable("SCHEMA");
      indexStmt = getRepositoryConnection().prepareStatement(qIndexes);
      // Offline binds database, schema and table. Online binds only schema and table.
      if (!m_online)
      {
        indexStmt.setString(1, database);
        indexStmt.setString(2, schema);
        indexStmt.setString(3, table);
      }
      else
      {
        indexStmt.setString(1, schema);
        indexStmt.setString(2, table);
      }
      indexRs = indexStmt.executeQuery();
      while (indexRs.next() && ctx.shouldCancel() != true)
      {
        PersistenceUtility persistenceUtility = getStorer()
            .getPersistenceUtility();
        // Columns 2, 3, 4 and 6 of each row give the index id, name, uniqueness flag and object
        // id. A uniqueness value of exactly 1 means UNIQUE, and anything else means NON_UNIQUE.
        int indexId = indexRs.getInt(2);
        String indexName = indexRs.getString(3);

        int isUnique = indexRs.getInt(4);
        // column 5 is not used
        int objectId = indexRs.getInt(6);

        index = new MdIndexe(
            (DBObjectId) ctx.getContextVariable("TABLEID"));
        index.setIndexName(indexName);
        if (isUnique == 1)
          index.setIndexType("UNIQUE");
        else
          index.setIndexType("NON_UNIQUE");

        boolean indexHasOneOrMoreColumns = false;
        PreparedStatement columnStmt = null;
        ResultSet columnRs = null;
        try
        {
          // The per-index query lists the key columns. Column 1 gives the detail position, column
          // 2 the column name and column 3 the descending flag.
          String indexQuery = getIndexString(database, objectId, indexId);

          columnStmt = getRepositoryConnection().prepareStatement(indexQuery);
          if (!m_online)
          {
            columnStmt.setString(1, database);
          }

          columnRs = columnStmt.executeQuery();
          int cnt = 1;
          while (columnRs.next())
          {
            MdIndexDetail indexDetail = null;
            try
            {
              // The column name is resolved to its repository id under the table. A lookup that
              // throws PersistenceException skips this column with a warning.
              DBObjectId columnId = persistenceUtility.getIdForColumn(
                  index.getTableId(), columnRs.getString(2));

              // The index itself is stored only once its first column resolves. An index whose
              // columns all fail to resolve is therefore never stored.
              if (!indexHasOneOrMoreColumns)
              {
                CaptureEvent indexCreateEvent = new CaptureEvent(
                    3, MigrationAddinArb
                        .getString("MD_INDEXES"), indexName);
                ctx.getAudience().fireListeners(indexCreateEvent);
                index = (MdIndexe) getStorer().storeObject(index);
                indexCreateEvent.setEventId(4);
                ctx.getAudience().fireListeners(indexCreateEvent);
                indexHasOneOrMoreColumns = true;
              }
              indexDetail = new MdIndexDetail(index.getKey(), columnId, columnRs
                  .getInt(1));
              // A descending key column gets the IS_INDEXDETAIL_DESCENDING property with value
              // "Y". Ascending columns get no property.
              boolean descending = columnRs.getBoolean(3);
              if (descending)
              {
                AdditionalProperty ap = new AdditionalProperty(
                    "IS_INDEXDETAIL_DESCENDING", "Y");
                indexDetail.addProperty(ap, (DBObjectId) ctx
                    .getContextVariable("CONNECTIONID"));
              }
            }
            catch (PersistenceException e)
            {
              Logger
                  .getLogger(
                      "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
                  .log(Level.WARNING, "SQLSERVER.COLUMN_NOT_FOUND",
                      index.getIndexName());
              continue;
            }
            // Here both firings of the detail event happen before the detail is stored.
            CaptureEvent indexDetailCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_INDEX_DETAILS"), index.getIndexName());
            ctx.getAudience().fireListeners(indexDetailCreateEvent);
            indexDetailCreateEvent.setEventId(4);
            ctx.getAudience().fireListeners(indexDetailCreateEvent);
            indexDetail = (MdIndexDetail) getStorer().storeObject(
                indexDetail);
            cnt++;
          }
        }
        finally
        {
          CloseableResultSet.close(columnStmt, columnRs);
        }
      }
    }
    finally
    {
      CloseableResultSet.close(indexStmt, indexRs);
    }
  }

  /**
   * Captures unique and primary key
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureUniqueAndPrimaryKeys(CaptureContext ctx)
      throws SQLException, PersistenceException
  {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    PreparedStatement uniqueKeyStmt = null;
    ResultSet uniqueKeyRs = null;
    MdConstraint constraintObj = null;
    boolean firstKey = true;
    long localKeyId = 0;

    try
    {
      String database = getDatabase(ctx);

      // Rows arrive one per key column. A change in column 3, the key id, starts a new constraint,
      // so all rows of one key must be next to each other.
      String uniqueKeyQuery = captureUniqueAndPrimaryKeysString(database);

      uniqueKeyStmt = getRepositoryConnection().prepareStatement(
          uniqueKeyQuery);
      String table = (String) ctx.getContextVariable("TABLE");
      String schema = (String) ctx.getContextVariable("SCHEMA");
      // Unlike the index query, this one binds the table before the schema, with the database
      // first when offline.
      if (!m_online)
      {
        uniqueKeyStmt.setString(1, database);
        uniqueKeyStmt.setString(2, table);
        uniqueKeyStmt.setString(3, schema);
      }
      else
      {
        uniqueKeyStmt.setString(1, table);
        uniqueKeyStmt.setString(2, schema);
      }
      uniqueKeyRs = uniqueKeyStmt.executeQuery();
      int position = 1;
      while (uniqueKeyRs.next() && ctx.shouldCancel() != true)
      {
        // Example: key ids 7, 7, 9 give one constraint with details at positions 1 and 2, then a
        // second constraint with a detail at position 1.
        if (firstKey || uniqueKeyRs.getLong(3) != localKeyId)
        {
          firstKey = false;
          localKeyId = uniqueKeyRs.getLong(3);
          String key = uniqueKeyRs.getString(8);
          constraintObj = new MdConstraint(
              (DBObjectId) ctx.getContextVariable("TABLEID"),
              MY_LANGUAGE_ID);
          // Column 8 is trimmed before the comparison. "PK" stays "PK", "UQ" becomes "UNIQUE", and
          // any other code is stored untrimmed as it came.
          if (key.trim().equals("PK"))
            key = "PK";
          else if (key.trim().equals("UQ"))
            key = "UNIQUE";
          constraintObj.setConstraintType(key);
          // get the constraint name 'CONSTRAINT'
          String name = uniqueKeyRs.getString(1);
          constraintObj.setName(name);
          CaptureEvent constraintCreateEvent = new CaptureEvent(
              3, MigrationAddinArb
                  .getString("MD_CONSTRAINTS"), constraintObj.getName());
          ctx.getAudience().fireListeners(constraintCreateEvent);
          constraintObj = (MdConstraint) getStorer().storeObject(
              constraintObj);
          // The position counter restarts at 1 for each new constraint and goes up after each
          // detail.
          position = 1;
          constraintCreateEvent.setEventId(4);
          ctx.getAudience().fireListeners(constraintCreateEvent);
        }
        String columnName = uniqueKeyRs.getString(5);
        MdConstraintDetail detailObj = new MdConstraintDetail(constraintObj
            .getKey(), position++);
        // Unlike captureIndex, a PersistenceException from the column lookup here leaves the
        // method.
        detailObj.setColumnId(persistenceUtility.getIdForColumn(constraintObj
            .getTableId(), columnName));
        CaptureEvent constraintDetailCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), constraintObj.getName());
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
        detailObj = (MdConstraintDetail) getStorer().storeObject(detailObj);
        constraintDetailCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
      }
    }
    finally
    {
      CloseableResultSet.close(uniqueKeyStmt, uniqueKeyRs);
    }
  }

  /**
   * Captures foreign keys
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureForeignKeys(CaptureContext ctx) throws SQLException,
      PersistenceException
  {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdConstraint constraintObj = null;
    MdConstraintDetail detailObj = null;
    String refColumn = null;
    String foreignKeyColumn = null;
    DBObjectId referredTableId = null;
    // Holds the foreign key id of the row being processed. Column 2 of each row is compared with
    // it to detect when a new constraint starts.
    int foreignKey = -1;

    String database = getDatabase(ctx);

    String foreignKeyQuery = captureForeignKeysString(database);

    // Prepared before the try, so a failure in preparing the statement does not reach the finally
    // block that closes it.
    PreparedStatement constraintStmt = getRepositoryConnection()
        .prepareStatement(foreignKeyQuery);
    ResultSet constraintRs = null;
    try
    {
      String schema = (String) ctx.getContextVariable("SCHEMA");
      String table = (String) ctx.getContextVariable("TABLE");
      // Binding order here is schema then table, after the database when offline.
      if (!m_online)
      {
        constraintStmt.setString(1, database);
        constraintStmt.setString(2, schema);
        constraintStmt.setString(3, table);
      }
      else
      {
        constraintStmt.setString(1, schema);
        constraintStmt.setString(2, table);
      }
      constraintRs = constraintStmt.executeQuery();
      boolean firstKey = true;

      boolean fkexists = false;
      int position = 1;
      while (constraintRs.next() && ctx.shouldCancel() != true)
      {
        int currentKey = constraintRs.getInt(2);
        // Rows are one per column pair, and consecutive rows sharing column 2 belong to one
        // constraint. Columns 4 to 6 give the referenced schema, table and column, and column 3
        // gives the local column.
        if (firstKey || currentKey != foreignKey)
        {
          firstKey = false;
          foreignKey = currentKey;
          constraintObj = new MdConstraint(
              (DBObjectId) ctx.getContextVariable("TABLEID"),
              MY_LANGUAGE_ID);
          constraintObj
              .setConstraintType("FOREIGN KEY");
          constraintObj.setName(constraintRs.getString(1));
          String referenceSchemaName = constraintRs.getString(4);
          String referencedTableName = constraintRs.getString(5);
          referredTableId = null;
          DBObjectId refTblSchemaId = null;
          String referredColumnName = constraintRs.getString(6);
          DBObjectId catalog = (DBObjectId) ctx.getContextVariable("CATALOGID");

          refTblSchemaId = persistenceUtility.getIdForSchema(catalog,
              referenceSchemaName);
          // When the referenced schema or table is not in the repository, this row is skipped
          // without storing the constraint. A missing table also logs a CONSTRAINTSKIPPED warning.
          if (refTblSchemaId == null)
          {
            continue;
          }
          try
          {
            referredTableId = persistenceUtility.getIdForTable(refTblSchemaId,
                referencedTableName);
            if (referredTableId == null)
            {
              Logger
                  .getLogger(
                      "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle")
                  .log(
                      Level.WARNING,
                      "Capture.CONSTRAINTSKIPPED",
                      new String[]
                      { constraintObj.getName(), referencedTableName });
              continue;
            }
          }
          catch (PersistenceException e)
          {
            continue;
          }
          constraintObj.setReftableId(referredTableId);
          CaptureEvent fk1CreateEvent = new CaptureEvent(
              3, MigrationAddinArb
                  .getString("MD_CONSTRAINTS"), constraintObj.getName());
          ctx.getAudience().fireListeners(fk1CreateEvent);
          constraintObj = (MdConstraint) getStorer().storeObject(
              constraintObj);
          position = 1;
          fk1CreateEvent.setEventId(4);
          ctx.getAudience().fireListeners(fk1CreateEvent);
        }
        // The referenced schema and table are looked up again for every row, including the header
        // row, because referredTableId is needed to resolve the referenced column.
        String referenceSchemaName = constraintRs.getString(4);
        String referencedTableName = constraintRs.getString(5);
        String referencedColumnName = constraintRs.getString(6);
        String foreignColumnName = constraintRs.getString(3);
        DBObjectId refTblSchemaId = null;
        refTblSchemaId = persistenceUtility.getIdForSchema((DBObjectId) ctx
            .getContextVariable("CATALOGID"), referenceSchemaName);
        if (refTblSchemaId == null)
        {
          continue;
        }
        referredTableId = null;
        try
        {
          referredTableId = persistenceUtility.getIdForTable(refTblSchemaId,
              referencedTableName);
        }
        catch (PersistenceException e)
        {
          continue;
        }
        // Each row stores two details at the same position: the local column first, then the
        // referenced column flagged with "Y". Example: a two-column key gives positions 1, 1, 2,
        // 2. Only the second detail moves the position on.
        detailObj = new MdConstraintDetail(constraintObj.getKey(),
            position);
        try
        {
          detailObj.setColumnId(persistenceUtility.getIdForColumn(constraintObj
              .getTableId(), foreignColumnName));
        }
        catch (PersistenceException pe)
        {
          // A local or referenced column that cannot be resolved is logged and the rest of this
          // row is skipped.
          MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Capture", pe);
          continue;
        }
        CaptureEvent constraintDetailCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), constraintObj.getName());
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
        detailObj = (MdConstraintDetail) getStorer().storeObject(detailObj);
        constraintDetailCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
        detailObj = new MdConstraintDetail(constraintObj.getKey(), position++);
        try
        {
          detailObj.setColumnId(persistenceUtility.getIdForColumn(referredTableId,
              referencedColumnName));
        }
        catch (PersistenceException pe)
        {
          MigrationLogUtil.logThrowable(pe.getLocalizedMessage(), "Capture", pe);
          continue;
        }
        detailObj.setRefFlag("Y");
        CaptureEvent fk2DetailCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), constraintObj.getName());
        ctx.getAudience().fireListeners(fk2DetailCreateEvent);
        detailObj = (MdConstraintDetail) getStorer().storeObject(detailObj);
        fk2DetailCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(fk2DetailCreateEvent);
      }
    }
    finally
    {
      CloseableResultSet.close(constraintStmt, constraintRs);
    }
  }

  /**
   * Captures check constraints at table level
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureTableLevelCheckConstraint(CaptureContext ctx)
      throws SQLException, PersistenceException, CaptureException
  {
    PreparedStatement checkStmt = null;
    ResultSet checkRs = null;
    MdConstraint checkObj = null;

    try
    {

      String database = getDatabase(ctx);

      String checkConstraintQuery = captureTableLevelCheckConstraintString(database);

      checkStmt = getRepositoryConnection().prepareStatement(
          checkConstraintQuery);
      // Like the key query, check constraints bind table then schema, after the database offline.
      String table = (String) ctx.getContextVariable("TABLE");
      String schema = (String) ctx.getContextVariable("SCHEMA");
      if (!m_online)
      {
        checkStmt.setString(1, database);
        checkStmt.setString(2, table);
        checkStmt.setString(3, schema);
      }
      else
      {
        checkStmt.setString(1, table);
        checkStmt.setString(2, schema);
      }
      checkRs = checkStmt.executeQuery();
      while (checkRs.next() && ctx.shouldCancel() != true)
      {
        String key = "CHECK";
        checkObj = new MdConstraint(
            (DBObjectId) ctx.getContextVariable("TABLEID"),
            MY_LANGUAGE_ID);
        checkObj.setConstraintType(key);
        checkObj.setName(checkRs.getString(1));
        // Offline the text comes from a CLOB in column 2. Online it is read directly as a
        // character stream. A null reader leaves the constraint text null.
        Reader reader = null;
        if (!m_online)
        {
          Clob clob = checkRs.getClob(2);
          if (clob != null) reader = clob.getCharacterStream();
        }
        else
        {
          reader = checkRs.getCharacterStream(2);
        }
        StringBuffer b = new StringBuffer();
        String s = null;
        char[] readBuffer = new char[s_chunkSize];
        int n = 0;
        if (reader != null)
        {
          try
          {
            while ((n = reader.read(readBuffer)) != -1)
              b.append(new String(readBuffer, 0, n));
            s = b.toString();
          }
          catch (IOException ioe)
          {
            throw new CaptureException(ioe);
          }
        }
        // A table-level check keeps its text on the constraint itself and gets no detail rows.
        checkObj.setConstraintText(s);
        CaptureEvent constraintCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINTS"), checkObj.getName());
        ctx.getAudience().fireListeners(constraintCreateEvent);
        checkObj = (MdConstraint) getStorer().storeObject(checkObj);
        constraintCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(constraintCreateEvent);
      }
    }
    finally
    {
      CloseableResultSet.close(checkStmt, checkRs);
    }
  }

  /**
   * Captures check constraints at column level
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureColumnLevelCheckConstraint(CaptureContext ctx)
      throws SQLException, PersistenceException, CaptureException
  {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    PreparedStatement checkStmt = null;
    ResultSet checkRs = null;
    MdConstraint checkObj = null;

    try
    {
      String database = getDatabase(ctx);

      String checkConstraintQuery = captureColumnLevelCheckConstraintString(database);

      checkStmt = getRepositoryConnection().prepareStatement(
          checkConstraintQuery);
      String table = (String) ctx.getContextVariable("TABLE");
      String schema = (String) ctx.getContextVariable("SCHEMA");
      if (!m_online)
      {
        checkStmt.setString(1, database);
        checkStmt.setString(2, table);
        checkStmt.setString(3, schema);
      }
      else
      {
        checkStmt.setString(1, table);
        checkStmt.setString(2, schema);
      }
      checkRs = checkStmt.executeQuery();
      // This loop does not check ctx.shouldCancel, so every returned row is processed.
      while (checkRs.next())
      {
        String key = "CHECK";
        checkObj = new MdConstraint(
            (DBObjectId) ctx.getContextVariable("TABLEID"),
            MY_LANGUAGE_ID);
        checkObj.setConstraintType(key);
        checkObj.setName(checkRs.getString(1));
        CaptureEvent constraintCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINTS"), checkObj.getName());
        ctx.getAudience().fireListeners(constraintCreateEvent);
        checkObj = (MdConstraint) getStorer().storeObject(checkObj);
        constraintCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(constraintCreateEvent);
        // A column-level check is stored first, then a single detail at position 1 carries its
        // text from column 4 and its column.
        MdConstraintDetail detail = new MdConstraintDetail(
            checkObj.getKey(), 1);
        Reader reader = null;
        if (!m_online)
        {
          Clob clob = checkRs.getClob(4);
          if (clob != null) reader = clob.getCharacterStream();
        }
        else
        {
          reader = checkRs.getCharacterStream(4);
        }
        StringBuffer b = new StringBuffer();
        String s = null;
        char[] readBuffer = new char[s_chunkSize];
        int n = 0;
        if (reader != null)
        {
          try
          {
            while ((n = reader.read(readBuffer)) != -1)
              b.append(new String(readBuffer, 0, n));
            s = b.toString();
          }
          catch (IOException ioe)
          {
            throw new CaptureException(ioe);
          }
        }
        detail.setConstraintText(s);

        // Column 6 names the column. The table's columns are scanned with an exact, case-sensitive
        // name match, and if several match the last one wins. No match leaves the column id null.
        String columnName = checkRs.getString(6);
        CloseableIterator ci = persistenceUtility
            .getColumnsForTableId((DBObjectId) ctx
                .getContextVariable("TABLEID"));
        DBObjectId columnId = null;
        while (ci.hasNext())
        {
          MdColumn md = (MdColumn) ci.next();
          if (md.getColumnName().equals(columnName)) columnId = md.getKey();
        }
        detail.setColumnId(columnId);
        CaptureEvent constraintDetailCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), checkObj.getName());
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
        detail = (MdConstraintDetail) getStorer().storeObject(detail);
        constraintDetailCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(constraintDetailCreateEvent);
      }
    }
    finally
    {
      CloseableResultSet.close(checkStmt, checkRs);
    }
  }

  /**
   * Captures rules
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureRules(CaptureContext ctx) throws SQLException,
      PersistenceException, CaptureException
  {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();

    PreparedStatement rulesStmt = null;
    ResultSet rulesRs = null;
    MdConstraint constraintObj = null;

    try
    {
      String database = getDatabase(ctx);
      String rulesQuery = captureRulesString(database);

      rulesStmt = getRepositoryConnection().prepareStatement(rulesQuery);
      String table = (String) ctx.getContextVariable("TABLE");
      String schema = (String) ctx.getContextVariable("SCHEMA");
      DBObjectId connectionId = (DBObjectId) ctx
          .getContextVariable("CONNECTIONID");
      if (!m_online)
      {
        rulesStmt.setString(1, database);
        rulesStmt.setString(2, table);
        rulesStmt.setString(3, schema);
      }
      else
      {
        rulesStmt.setString(1, table);
        rulesStmt.setString(2, schema);
      }
      rulesRs = rulesStmt.executeQuery();
      // Rows are one per column. Only columns whose rule id in column 4 is non-zero produce a
      // constraint.
      boolean nested = false;
      while (rulesRs.next() && ctx.shouldCancel() != true)
      {
        String columnName = rulesRs.getString(2);
        int rule_id = rulesRs.getInt(4);
        String key = "CHECK";
        if (rule_id != 0)
        {
          // The constraint name is built from the names. Example: table Orders and column Qty give
          // "rul_Orders_Qty".
          String ruleName = "rul_" + table + "_" + columnName;
          PreparedStatement ruleTextStmt = null;
          ResultSet ruleTextRs = null;
          String ruleText = "";
          String rulesTextQuery = captureRulesTextString(database);

          try
          {
            ruleTextStmt = getRepositoryConnection().prepareStatement(
                rulesTextQuery);
            // The rule-text query binds the rule id, after the database when offline.
            if (!m_online)
            {
              ruleTextStmt.setString(1, database);
              ruleTextStmt.setInt(2, rule_id);
            }
            else
            {
              ruleTextStmt.setInt(1, rule_id);
            }
            ruleTextRs = ruleTextStmt.executeQuery();
            // Each text row replaces ruleText, so the last row's text is the one stored. When no
            // rows come back, ruleText stays an empty string.
            while (ruleTextRs.next())
            {
              Reader in = null;
              Clob clob = ruleTextRs.getClob(1);
              if (clob != null) in = clob.getCharacterStream();
              StringBuffer b = new StringBuffer();
              String s = null;
              char[] readBuffer = new char[s_chunkSize];
              int n = 0;
              if (in != null)
              {
                try
                {
                  while ((n = in.read(readBuffer)) != -1)
                    b.append(new String(readBuffer, 0, n));
                  s = b.toString();
                }
                catch (IOException ioe)
                {
                  throw new CaptureException(ioe);
                }
              }
              ruleText = s;
            }
            constraintObj = new MdConstraint(
                (DBObjectId) ctx.getContextVariable("TABLEID"),
                MY_LANGUAGE_ID);
            constraintObj.setConstraintType(key);
            constraintObj.setName(ruleName);
            // The rule property marks the CHECK constraint so later stages can tell it apart from
            // a real check constraint.
            constraintObj.addProperty(SQLServerConsts.ADDITIONAL_PROPERTY_TYPE,
                SQLServerConsts.ADDITIONAL_PROPERTY_RULE, connectionId);
            CaptureEvent constraintCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_CONSTRAINTS"), constraintObj.getName());
            ctx.getAudience().fireListeners(constraintCreateEvent);
            constraintObj = (MdConstraint) getStorer().storeObject(
                constraintObj);
            constraintCreateEvent.setEventId(4);
            ctx.getAudience().fireListeners(constraintCreateEvent);
            MdConstraintDetail detail = new MdConstraintDetail(constraintObj
                .getKey(), 1);

            // The column is matched by name across all the table's columns, exactly as for
            // column-level checks.
            CloseableIterator ci = persistenceUtility
                .getColumnsForTableId((DBObjectId) ctx
                    .getContextVariable("TABLEID"));
            DBObjectId columnId = null;
            while (ci.hasNext())
            {
              MdColumn md = (MdColumn) ci.next();
              if (md.getColumnName().equals(columnName)) columnId = md
                  .getKey();
            }
            detail.setColumnId(columnId);
            detail.setConstraintText(ruleText);
            CaptureEvent constraintDetailCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_CONSTRAINT_DETAILS"), constraintObj
                    .getName());
            ctx.getAudience().fireListeners(constraintDetailCreateEvent);
            detail = (MdConstraintDetail) getStorer().storeObject(detail);
            constraintDetailCreateEvent
                .setEventId(4);
            ctx.getAudience().fireListeners(constraintDetailCreateEvent);
          }
          finally
          {
            CloseableResultSet.close(ruleTextStmt, ruleTextRs);
          }
        }
      }
    }
    finally
    {
      CloseableResultSet.close(rulesStmt, rulesRs);
    }
  }

  /**
   * Captures view
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureView(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException, CaptureException
  {
    PreparedStatement viewStmt = null;
    PreparedStatement listStmt = null;
    ResultSet viewRs = null;
    ResultSet listRs = null;
    Reader in = null;
    PrepareClobHelper viewClobHelper = null;

    try
    {
      String database = getDatabase(ctx);

      // Filter type 2 produces one fragment that is appended to both the listing query and the
      // per-view text query, so both must accept a trailing "AND a.name" condition.
      String filterString = "";

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_VIEWS"))
        {
          throw new IllegalArgumentException(
              SQLServerMessages
                  .getString("SQLServer2005AbstractCapturer.92")
                  + filter.getObjectType());
        }
      if (filter != null && filter.getFilterType() == 2)
        filterString = " AND a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }

      String listViewsSyntax = captureViewOuterString(database);

      listViewsSyntax += filterString;

      String getViewSyntax = captureViewInnerString(database);
      getViewSyntax += filterString;

      listStmt = getRepositoryConnection().prepareStatement(listViewsSyntax);
      String schemaName = (String) ctx.getContextVariable("SCHEMA");
      if (!m_online)
      {
        listStmt.setString(1, database);
        listStmt.setString(2, schemaName);
      }
      else
      {
        listStmt.setString(1, schemaName);
      }
      // The listing gives each view's object id in column 1 and its name in column 2. The name
      // filter of type 1 is applied here.
      listRs = listStmt.executeQuery();
      while (listRs.next() && ctx.shouldCancel() != true)
      {
        int objectId = listRs.getInt(1);
        String viewName = listRs.getString(2);

        boolean storeView = true;

        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(viewName)))
          storeView = false;

        if (storeView)
        {
          // A new statement is prepared for each view. It is closed at the end of that view's
          // iteration.
          viewStmt = getRepositoryConnection().prepareStatement(getViewSyntax);
          if (!m_online)
          {
            viewStmt.setString(1, database);
            viewStmt.setInt(2, objectId);
          }
          else
          {
            viewStmt.setInt(1, objectId);
          }
          viewRs = viewStmt.executeQuery();
          MdView theView = null;
          // Reset so the view is stored only if the text query returns at least one row. The
          // stored name comes from column 1 of those rows.
          viewName = null;

          String s;

          viewClobHelper = new PrepareClobHelper();
          // View text may span several rows. Each row's column 3 is appended in order into one
          // CLOB helper.
          while (viewRs.next())
          {
            viewName = viewRs.getString(1);

            try
            {
              in = null;
              if (!m_online)
              {
                Clob clob = viewRs.getClob(3);
                if (clob != null) in = clob.getCharacterStream();
              }
              else
              {
                in = viewRs.getCharacterStream(3);
              }
              StringBuffer b = new StringBuffer();
              s = null;
              char[] readBuffer = new char[s_chunkSize];
              int n = 0;
              if (in != null)
              {
                while ((n = in.read(readBuffer)) != -1)
                  b.append(new String(readBuffer, 0, n));
                s = b.toString();
              }
              viewClobHelper.append(s);
            }
            catch (Exception e)
            {
              // A read failure on one row appends an empty string, so the view keeps the text from
              // its other rows instead of failing.
              viewClobHelper.append("");
            }
          }

          if (viewName != null)
          {
            theView = new MdView(
                (DBObjectId) ctx.getContextVariable("SCHEMAID"),
                MY_LANGUAGE_ID);
            theView.setViewName(viewName);
            {
              ClobHelper nativeCH = viewClobHelper.getClobHelper();
              if (nativeCH == null || nativeCH.getLength() == 0)
              {
                viewClobHelper = new PrepareClobHelper();
                viewClobHelper.append("/* ddl not accessible */");
                nativeCH = viewClobHelper.getClobHelper();
              }
              theView.setNativeSql(nativeCH);
            }
            // get comments if any
            PreparedStatement commentStmt = null;
            ResultSet commentRs = null;
            try
            {
              String commentQuery = captureCommentsString();

              commentStmt = getRepositoryConnection().prepareStatement(
                  commentQuery);
              // Views read their own comment with sub-id 0, like tables.
              commentStmt.setInt(1, objectId);
              commentStmt.setInt(2, 0);

              commentRs = commentStmt.executeQuery();
              if (commentRs.next()) theView.setComments(commentRs
                  .getString(1));
            }
            catch (SQLException e)
            {
              MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages
                      .getString("SQLServer2005AbstractCapturer.95"), e);
            }
            finally
            {
              CloseableResultSet.close(commentStmt, commentRs);
            }

            CaptureEvent viewCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_VIEWS"), viewName);
            ctx.getAudience().fireListeners(viewCreateEvent);
            theView = (MdView) getStorer().storeObject(theView);
            viewCreateEvent.setEventId(4);
            ctx.getAudience().fireListeners(viewCreateEvent);
          }
          // The helper is closed after each view. The finally block also closes it again, and logs
          // a failure of that close instead of throwing.
          if (viewClobHelper != null) viewClobHelper.close();
          CloseableResultSet.close(viewStmt, viewRs);
        }
      }
      // Closed here on success. The finally block repeats the close in case the loop exits early.
      CloseableResultSet.close(listStmt, listRs);
    }
    catch (IOException ioe)
    {
      throw new CaptureException(ioe);
    }
    finally
    {
      CloseableResultSet.close(viewStmt, viewRs);
      CloseableResultSet.close(listStmt, listRs);
      if (viewClobHelper != null)
      {
        try
        {
          viewClobHelper.close();
        }
        catch (Exception e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
              SQLServerMessages
                  .getString("SQLServer2005AbstractCapturer.95"), e);
        }
      }
    }
  }

  /**
   * Captures stored program
   * 
   * @param ctx
   *          context
   * @param filter
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureStoredProgram(CaptureContext ctx,
      MigrationObjectFilter filter) throws SQLException, PersistenceException,
      CaptureException
  {
    PreparedStatement progStmt = null;
    PreparedStatement listStmt = null;
    ResultSet progRs = null;
    ResultSet listRs = null;
    PrepareClobHelper progClobHelper = null;

    String filterString = "";
    try
    {
      String database = getDatabase(ctx);

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_STORED_PROGRAMS"))
        {
          throw new IllegalArgumentException(SQLServerMessages
              .getString("SQLServer2005AbstractCapturer.97")
              + filter.getObjectType());
        }
      if (filter != null && filter.getFilterType() == 2)
        filterString = " AND a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }

      String listSpSyntax = captureStoredProgramOuterString(database);

      listSpSyntax += filterString;

      // The filter fragment is passed into the inner builder instead of being appended, so the
      // subclass decides where it goes in the program-text query.
      String getSpSyntax = captureStoredProgramInnerString(database,
          filterString);

      listStmt = getRepositoryConnection().prepareStatement(listSpSyntax);
      String schemaName = (String) ctx.getContextVariable("SCHEMA");
      if (!m_online)
      {
        listStmt.setString(1, database);
        listStmt.setString(2, schemaName);
      }
      else
      {
        listStmt.setString(1, schemaName);
      }
      listRs = listStmt.executeQuery();
      while (listRs.next() && ctx.shouldCancel() != true)
      {
        int objectId = listRs.getInt(1);
        String spName = listRs.getString(2);
        boolean storeProgram = true;
        if (filter != null
            && filter.getFilterType() == 1
            && (!filterHash.contains(spName)))
          storeProgram = false;
        if (storeProgram)
        {
          progStmt = getRepositoryConnection().prepareStatement(getSpSyntax);
          if (!m_online)
          {
            progStmt.setString(1, database);
            progStmt.setInt(2, objectId);
          }
          else
          {
            progStmt.setInt(1, objectId);
          }
          progRs = progStmt.executeQuery();
          MdStoredProgram theProgram = null;
          spName = "";
          String progType = "";

          String s;
          progClobHelper = new PrepareClobHelper();
          while (progRs.next())
          {
            // Name and type are taken from the first text row only, from columns 1 and 5. Every
            // row's column 4 adds more text.
            if (theProgram == null)
            {
              spName = progRs.getString(1);
              progType = progRs.getString(5);
              theProgram = new MdStoredProgram((DBObjectId)
                  ctx.getContextVariable("SCHEMAID"),
                  MY_LANGUAGE_ID);
            }

            s = null;
            try
            {
              Reader reader = null;
              if (!m_online)
              {
                Clob clob = progRs.getClob(4);
                if (clob != null) reader = clob.getCharacterStream();
              }
              else
              {
                reader = progRs.getCharacterStream(4);
              }
              StringBuffer b = new StringBuffer();
              char[] readBuffer = new char[s_chunkSize];
              int n = 0;
              if (reader != null)
              {
                while ((n = reader.read(readBuffer)) != -1)
                  b.append(new String(readBuffer, 0, n));
                s = b.toString();
              }
            }
            catch (Exception ex)
            {
              s = "";
            }
            if (s != null) progClobHelper.append(s);
          }

          if (theProgram != null)
          {
            theProgram.setName(spName);
            {
              ClobHelper nativeCH = progClobHelper.getClobHelper();
              if (nativeCH == null || nativeCH.getLength() == 0)
              {
                progClobHelper = new PrepareClobHelper();
                progClobHelper.append("/* ddl not accessible */");
                nativeCH = progClobHelper.getClobHelper();
              }
              theProgram.setNativeSql(nativeCH);
            }
            // The type code becomes a subtype property and a program type. Example: "FN" gives the
            // scalar-function subtype and FUNCTION. Only "P" is trimmed before the comparison. An
            // unknown code keeps its raw value as the property and becomes PROCEDURE.
            String theProgramType = progType;
            String programType = null;
            if (progType.trim().equals("P"))
            {
              theProgramType = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_PROCEDURE;
              programType = "PROCEDURE";
            }
            else if (progType.equals("FN"))
            {
              theProgramType = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_SCALAR_FUNCTION;
              programType = "FUNCTION";
            }
            else if (progType.equals("TF"))
            {
              theProgramType = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_TABLE_FUNCTION;
              programType = "FUNCTION";
            }
            else if (progType.equals("IF"))
            {
              theProgramType = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_INLINED_TABLE_FUNCTION;
              programType = "FUNCTION";
            }
            else
              programType = "PROCEDURE";

            theProgram.addProperty(SQLServerConsts.ADDITIONAL_PROPERTY_TYPE, theProgramType, (DBObjectId) ctx
                .getContextVariable("CONNECTIONID"));
            theProgram.setProgramtype(programType);

            // get comments if any
            PreparedStatement commentStmt = null;
            ResultSet commentRs = null;
            try
            {
              String commentQuery = captureCommentsString();

              commentStmt = getRepositoryConnection().prepareStatement(
                  commentQuery);
              commentStmt.setInt(1, objectId);
              commentStmt.setInt(2, 0);

              commentRs = commentStmt.executeQuery();
              if (commentRs.next()) theProgram.setComments(commentRs
                  .getString(1));
            }
            catch (SQLException e)
            {
              MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages
                      .getString("SQLServer2005AbstractCapturer.106"), e);
            }
            finally
            {
              CloseableResultSet.close(commentStmt, commentRs);
            }
            CaptureEvent storedProgramCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_STORED_PROGRAMS"), spName);
            ctx.getAudience().fireListeners(storedProgramCreateEvent);
            theProgram = (MdStoredProgram) getStorer().storeObject(
                theProgram);
            storedProgramCreateEvent
                .setEventId(4);
            ctx.getAudience().fireListeners(storedProgramCreateEvent);
          }
          // The CLOB helper is closed after each program. The finally block closes the last one
          // again and only logs any failure.
          if (progClobHelper != null) progClobHelper.close();
          CloseableResultSet.close(progStmt, progRs);
        }
      }
      CloseableResultSet.close(listStmt, listRs);
    }
    catch (IOException ioe)
    {
      throw new CaptureException(ioe);
    }
    finally
    {
      CloseableResultSet.close(progStmt, progRs);
      CloseableResultSet.close(listStmt, listRs);
      if (progClobHelper != null)
      {
        try
        {
          progClobHelper.close();
        }
        catch (Exception e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
              SQLServerMessages
                  .getString("SQLServer2005AbstractCapturer.106"), e);
        }
      }
    }
  }

  /**
   * Captures trigger
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureTriggers(CaptureContext ctx) throws SQLException,
      PersistenceException, CaptureException
  {
    PreparedStatement trigStmt = null;
    ResultSet trigRs = null;
    PrepareClobHelper trigClobHelper = null;

    // PER_CONTEXT decides whether triggers belong to a table or a view. "MD_TABLES" selects type T
    // with TABLEID and TABLE, and any other value selects type V with VIEWID and VIEW.
    String triggerContext = (String) ctx.getContextVariable("PER_CONTEXT");

    String triggerType = null;
    DBObjectId ownerId = null;
    String ownerName = null;

    if (triggerContext.equals("MD_TABLES"))
    {
      triggerType = "T";
      ownerId = ((DBObjectId) ctx.getContextVariable("TABLEID"));
      ownerName = (String) ctx.getContextVariable("TABLE");
    }
    else
    {
      triggerType = "V";
      ownerId = ((DBObjectId) ctx.getContextVariable("VIEWID"));
      ownerName = (String) ctx.getContextVariable("VIEW");
    }
    try
    {
      String database = getDatabase(ctx);

      String trigSyntax = captureTriggersString(database);

      trigStmt = getRepositoryConnection().prepareStatement(trigSyntax);
      String schema = (String) ctx.getContextVariable("SCHEMA");
      if (!m_online)
      {
        trigStmt.setString(1, database);
        trigStmt.setString(2, schema);
        trigStmt.setString(3, ownerName);
      }
      else
      {
        trigStmt.setString(1, schema);
        trigStmt.setString(2, ownerName);
      }
      trigRs = trigStmt.executeQuery();
      MdTrigger trig = null;
      boolean firstRow = true;
      String trigName = "";
      String s = null;
      // Rows are grouped by trigger name in column 1, and each trigger's text is the concatenation
      // of column 4 across its rows. Example: names t1, t1, t2 give t1 from two rows, stored when
      // t2 begins, then t2, stored after the loop.
      while (trigRs.next() && ctx.shouldCancel() != true)
      {
        // One or more rows may correspond to a single trigger
        if (firstRow || !trigName.equals(trigRs.getString(1)))
        {
          // A new name first stores the trigger collected so far. On the very first row there is
          // nothing to store yet.
          if (!firstRow)
          {
            trig.setTriggerName(trigName);
            ClobHelper nativeCH = trigClobHelper.getClobHelper();
            if (nativeCH == null || nativeCH.getLength() == 0)
            {
              trigClobHelper = new PrepareClobHelper();
              trigClobHelper.append("/* ddl not accessible */");
              nativeCH = trigClobHelper.getClobHelper();
            }
            trig.setNativeSql(nativeCH);
            CaptureEvent triggerCreateEvent = new CaptureEvent(
                3, MigrationAddinArb
                    .getString("MD_TRIGGERS"), trigName);
            ctx.getAudience().fireListeners(triggerCreateEvent);
            trig = (MdTrigger) getStorer().storeObject(trig);
            triggerCreateEvent.setEventId(4);
            ctx.getAudience().fireListeners(triggerCreateEvent);
          }
          // The previous trigger's helper is closed only after its CLOB has been handed to the
          // stored trigger. A fresh helper then collects the next trigger's text.
          if (trigClobHelper != null) trigClobHelper.close();
          trigClobHelper = new PrepareClobHelper();
          trigName = trigRs.getString(1);
          firstRow = false;
          trig = new MdTrigger(ownerId, triggerType,
              MY_LANGUAGE_ID);
        }

        s = null;
        try
        {
          Reader reader = null;
          if (!m_online)
          {
            Clob clob = trigRs.getClob(4);
            if (clob != null) reader = clob.getCharacterStream();
          }
          else
          {
            reader = trigRs.getCharacterStream(4);
          }
          StringBuffer b = new StringBuffer();
          char[] readBuffer = new char[s_chunkSize];
          int n = 0;
          if (reader != null)
          {
            while ((n = reader.read(readBuffer)) != -1)
              b.append(new String(readBuffer, 0, n));
            s = b.toString();
          }
        }
        catch (Exception se)
        {
          s = "";
        }
        if (s != null) trigClobHelper.append(s);
      }
      // The last trigger is never followed by a name change, so it is stored here. No rows means
      // trig is still null and nothing is stored.
      if (trig != null)
      {
        trig.setTriggerName(trigName);
        ClobHelper nativeCH = trigClobHelper.getClobHelper();
        if (nativeCH == null || nativeCH.getLength() == 0)
        {
          trigClobHelper = new PrepareClobHelper();
          trigClobHelper.append("/* ddl not accessible */");
          nativeCH = trigClobHelper.getClobHelper();
        }
        trig.setNativeSql(nativeCH);
        CaptureEvent triggerCreateEvent = new CaptureEvent(
            3, MigrationAddinArb
                .getString("MD_TRIGGERS"), trigName);
        ctx.getAudience().fireListeners(triggerCreateEvent);
        trig = (MdTrigger) getStorer().storeObject(trig);
        triggerCreateEvent.setEventId(4);
        ctx.getAudience().fireListeners(triggerCreateEvent);
      }
    }
    catch (IOException ioe)
    {
      throw new CaptureException(ioe);
    }
    finally
    {
      CloseableResultSet.close(trigStmt, trigRs);
      if (trigClobHelper != null)
      {
        try
        {
          trigClobHelper.close();
        }
        catch (Exception e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
              SQLServerMessages
                  .getString("SQLServer2005AbstractCapturer.109"), e);
        }
      }
    }
  }

  /**
   * Captures role and privileges
   * 
   * @param ctx
   *          context
   * @throws SQLException
   * @throws PersistenceException
   */
  protected void captureRoles(CaptureContext ctx, MigrationObjectFilter filter)
      throws SQLException, PersistenceException, CaptureException
  {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    PreparedStatement rolesStmt = null;
    ResultSet rolesRs = null;
    PrepareClobHelper roleClobHelper = null;
    ArrayList<MdGroup> groupList = new ArrayList<MdGroup>();

    try
    {
      // Roles are read from the catalog's database. Filter type 2 is appended after "b.name", and
      // type 1 is checked against each role name.
      String rolesSyntax = captureRolesString(getDatabase(ctx));

      HashSet<String> filterHash = null;
      if (filter != null)
        if (!filter.getObjectType().equals("MD_GROUPS"))
        {
          throw new IllegalArgumentException(SQLServerMessages
              .getString("SQLServer2005AbstractCapturer.110")
              + filter.getObjectType());
        }
      if (filter != null && filter.getFilterType() == 2)
        rolesSyntax += " and b.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1)
      {
        filterHash = new HashSet<String>();
        String[] arr = filter.getObjectNames();
        for (String s : arr)
          filterHash.add(s);
      }
      rolesStmt = getRepositoryConnection().prepareStatement(rolesSyntax);
      if (!m_online)
      {
        rolesStmt.setString(1, getDatabase(ctx));
      }

      rolesRs = rolesStmt.executeQuery();

      MdGroup grp = null;
      String s;
      while (rolesRs.next() && ctx.shouldCancel() != true)
      {
        String dbRole = rolesRs.getString(1);
        if ((filterHash == null) || filterHash.contains(dbRole))
        {
          // A null owner in column 2 becomes "dbo". If the owner's schema is not in the
          // repository, the dbo schema is tried instead, and the role is skipped only when that is
          // missing too.
          String owner = rolesRs.getString(2);
          if (rolesRs.wasNull()) owner = "dbo";
          DBObjectId roleSchemaId = null;
          try
          {
            roleSchemaId = persistenceUtility.getIdForSchema((DBObjectId) ctx
                .getContextVariable("CATALOGID"), owner);
            // Fall back to the dbo schema when the owner's schema is not found
            if (roleSchemaId == null)
            {
              owner = "dbo";
              roleSchemaId = persistenceUtility.getIdForSchema((DBObjectId) ctx
                  .getContextVariable("CATALOGID"), owner);
              if (roleSchemaId == null) continue;
            }
          }
          catch (PersistenceException e)
          {
            continue;
          }
          roleClobHelper = new PrepareClobHelper();
          // The role's native SQL is built from its name and owner. Example: role readers owned by
          // dbo gives "sp_addrole readers, dbo".
          roleClobHelper.append("sp_addrole " + dbRole + ", " + owner);
          grp = new MdGroup(roleSchemaId);
          grp.setGroupFlag("R");
          grp.setGroupName(dbRole);
          grp.setNativeSql(roleClobHelper.getClobHelper());
          CaptureEvent roleCreateEvent = new CaptureEvent(
              3, MigrationAddinArb
                  .getString("MD_GROUP"), dbRole);
          ctx.getAudience().fireListeners(roleCreateEvent);

          grp = (MdGroup) getStorer().storeObject(grp);
          roleCreateEvent.setEventId(4);

          // Capture the privileges
          capturePrivileges(getRepositoryConnection(), getStorer(), ctx,
              groupList, grp, null);
          groupList.add(grp);
          ctx.getAudience().fireListeners(roleCreateEvent);
          roleClobHelper.close();
        }
      }
      // Role membership needs the captured roles
      captureRoleMembership(getRepositoryConnection(), getStorer(), ctx,
          groupList);

      // Capture user level privileges
      CloseableIterator schemaIterator = persistenceUtility
          .getSchemasforCatalogId((DBObjectId) ctx.getContextVariable("CATALOGID"));
      while (schemaIterator.hasNext())
      {
        CloseableIterator userIterator = persistenceUtility
            .getUsersforSchemaId(((MdSchema) schemaIterator.next()).getKey());
        while (userIterator.hasNext())
        {
          MdUser theUser = (MdUser) userIterator.next();
          capturePrivileges(getRepositoryConnection(), getStorer(), ctx,
              groupList, null, theUser);
        }
      }
    }
    catch (IOException ioe)
    {
      throw new CaptureException(ioe);
    }
    finally
    {
      CloseableResultSet.close(rolesStmt, rolesRs);
      if (roleClobHelper != null)
      {
        try
        {
          roleClobHelper.close();
        }
        catch (Exception e)
        {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
              SQLServerMessages
                  .getString("SQLServer2005AbstractCapturer.116"), e);
        }
      }
    }
  }

  protected Integer[] getPrecisionScaleIdentity(String theType, Integer prec,
      Integer scl)
  {
    // Forwards to the shared helper in SQLServer7CapturerColumnsBySelect. A subclass can override
    // it to change how precision and scale are adjusted.
    return SQLServer7CapturerColumnsBySelect.getPrecisionScaleIdentity(
        theType, prec, scl);
  }

  /**
   * Retrieves database name
   * 
   * @param ctx
   *          context
   * @return the catalog name
   * @throws SQLException
   */
  protected String getDatabase(MigrationContext ctx) throws SQLException
  {
    // Every capture below the catalog level gets the database name from the CATALOG context
    // variable, so that variable must be set first.
    return ((MdCatalog) ctx.getContextVariable("CATALOG"))
        .getCatalogName();
  }

  /**
   * Exposes the flag that saveColumns updates as tables are captured.
   */
  public boolean isPrivilegeWarningWritten()
  {
    return m_privilegeWarningWritten;
  }

  public void setPrivilegeWarningWritten(boolean thisWarning)
  {
    m_privilegeWarningWritten = thisWarning;
  }

  /**
   * Gets the model name.
   * 
   * @return null
   * @exception oracle.dbtools.migration.capture.CaptureException
   * 
   * @see <a href="#getSourceURL()">getSourceURL</a>
   */
  public String getModelName() throws CaptureException
  {
    // Always returns null.
    return null;
  }

  /**
   * Gets the source URL.
   * 
   * @return "/tmp/sqlserver7"
   * @exception oracle.dbtools.migration.capture.CaptureException
   * 
   * @see <a href="#getModelName()">getModelName</a>
   */
  public String getSourceURL() throws CaptureException
  {
    // Always returns this fixed path, whatever is being captured.
    return "/tmp/sqlserver7";
  }

  /**
   * Replacing the storer affects every later capture call, because each one fetches it through
   * getStorer.
   */
  public void setStorer(MigrationStorer theStorer)
  {
    m_storer = theStorer;
  }

  public MigrationStorer getStorer()
  {
    return m_storer;
  }

  public Connection getRepositoryConnection()
  {
    return m_repositoryConnection;
  }

  /**
   * Replacing the connection affects every later query, because each one is prepared through
   * getRepositoryConnection.
   */
  public void setRepositoryConnection(Connection connection)
  {
    m_repositoryConnection = connection;
  }
}
