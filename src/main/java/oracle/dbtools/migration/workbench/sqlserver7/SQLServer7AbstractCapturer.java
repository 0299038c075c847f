/*
 * Reads SQL Server 7 metadata through query text supplied by subclasses and stores it in the
 * migration repository as Md* objects: catalogs, schemas, users, tables with their columns,
 * indexes, constraints, views, stored programs, triggers and roles. captureObjects picks one
 * capture method from an object-type name. Each method reads its parent objects (CATALOG, SCHEMA,
 * TABLE, TABLEID, SCHEMAID and others) from the CaptureContext, so parents must be captured and
 * recorded there first. Every query is prepared on the connection held in m_repositoryConnection;
 * when m_online is false, most queries take the database name, or OfflineDbId for the catalog
 * list, as an extra leading parameter. Each object stored through m_storer is bracketed by a
 * CaptureEvent fired with id 3 before the store and id 4 after it.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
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

/**
 * Subclasses supply the SQL text for each system-table lookup, plus the privilege and
 * role-membership capture. This base class binds the parameters, walks the result columns at fixed
 * positions and builds and stores the repository objects, so any subclass query must return its
 * columns in the positions read here.
 */
public abstract class SQLServer7AbstractCapturer {
  /**
   * Every prepared statement in this class is created on this connection, including the queries
   * against SQL Server system tables; it is null until setRepositoryConnection is called.
   */
  protected Connection                  m_repositoryConnection = null;

  /**
   * Target of every storeObject call. Its PersistenceUtility also resolves the schema, table and
   * column ids of objects stored earlier, which foreign keys, index details and constraint details
   * depend on.
   */
  protected MigrationStorer             m_storer               = null;

  // Language id stored with captured objects
  public static final String            MY_LANGUAGE_ID         = "MSTSQL";

  /**
   * Compared case-insensitively with a column's default text in mapTable. A default of "(NEWID())"
   * therefore also matches, and the column gets a property named by this same string with value
   * "Y".
   */
  public static final String            NEWID_FUNCTION         = "(newid())";

  // Constants for various messages.
  public static final String            DDL_NOT_ACCESSIBLE     = "/* ddl not accessible */";

  /**
   * Chooses between two parameter layouts. When true, queries bind only their object-specific
   * values. When false, the database name (or OfflineDbId) is bound first and every later index
   * moves up by one, and the user-filter probe in captureUser selects from dual.
   */
  protected boolean                     m_online               = true;

  // Databases skipped during catalog capture.
  public static String[]                s_sqlServerDatabasesToSkip = {
          "master", "msdb", "tempdb", "model"               };

  /**
   * Bound as the only parameter of the database-list query when m_online is false. It is static,
   * so one value is shared by all capturer instances.
   */
  public static int                     OfflineDbId;

  // Override to allow capture of specific database instead of all databases.
  private static String                 s_sqlServerDatabaseToUse = null;

  /**
   * Null means that no single-database override is in force.
   */
  public static String getSqlServerDatabaseToUse() {
    return s_sqlServerDatabaseToUse;
  }

  /**
   * Static, so the override affects every capturer. captureCatalog compares it, ignoring case,
   * with each database name and skips all the others; for example, "Sales" keeps only "SALES" or
   * "sales".
   */
  public static void setSqlServerDatabaseToUse(String s_sqlServerDatabaseToUse) {
    SQLServer7AbstractCapturer.s_sqlServerDatabaseToUse = s_sqlServerDatabaseToUse;
  }

  /**
   * Created on the first getCaptureQueries call and then returned to every instance.
   */
  private static SQLServer7CaptureQueries s_captureQueries;

  /**
   * captureSchema appends andExistsTablesOrProcedures and, for filter type 2, " and u.name ...".
   * The returned text must therefore accept further AND conditions and must alias the users table
   * as u. Rows give the login in column 1 and the user name in column 2.
   */
  protected abstract String getShowUsersInDatabase(String database);

  /**
   * Its text is joined to the user query after a single space, so it must begin with a connective
   * that fits after that query.
   */
  protected abstract String andExistsTablesOrProcedures(String database);

  /**
   * Default fragment testing the xtype of alias a2 for 'U'. A subclass can override it to change
   * which objects the fragment admits.
   */
  protected String getXTypeWhere() {
    return " a2.xtype = 'U' ";
  }

  /**
   * Same test as getXTypeWhere, but on alias o for the index-related queries.
   */
  protected String getXTypeWhereInIndex() {
    return " o.xtype = 'U' ";
  }

  /**
   * Default index predicate on the reserved column of alias i; a subclass can override it.
   */
  protected String getForCaptureIndex() {
    return " i.reserved > 0 ";
  }

  /**
   * Admits the same four xtype codes, P, FN, TF and IF, that captureStoredProgram maps to a
   * procedure or to one of three function subtypes.
   */
  protected String getWhereForStoredPrograms() {
    return " ( a.xtype = 'P' OR a.xtype = 'FN' OR a.xtype = 'TF' OR a.xtype = 'IF') ";
  }

  /**
   * captureCatalog may append " and name ...", so the query must already contain a WHERE clause.
   * Column 1 is the database name. The offline form takes one int parameter, OfflineDbId.
   */
  protected abstract String getDatabasesString();

  /**
   * Rows give the table name in column 1 and the object id in column 2. mapTable may append " and
   * a.name ...". Parameters are the schema name when online, or the database then the schema when
   * offline.
   */
  protected abstract String getTablesString(String database);

  /**
   * Built per table id, one row per column. mapTable reads column 1 and columns 3 to 12: native
   * name, order, type, length, precision, scale, status, user type id, base type id and default
   * id. When offline, the database is the only parameter.
   */
  protected abstract String getColumnsString(String database, int tableId);

  /**
   * Column 1 of the first row is taken as the type name. When offline, the database is the only
   * parameter.
   */
  protected abstract String getBaseTypeString(String database, int typeId);

  /**
   * Column 1 of the last row is taken as the default text. When offline, the database is the only
   * parameter.
   */
  protected abstract String getColumnDefaultString(String database, int defaultId);

  /**
   * Rows give the index id in column 2, the name in column 3, status bits in column 4 and the
   * object id in column 6. Parameters are schema then table, preceded by the database when
   * offline.
   */
  protected abstract String getCaptureIndexString(String database);

  /**
   * Bound with the index name, preceded by the database when offline. Any returned row marks the
   * index as a primary key, and captureIndex then stores nothing for it.
   */
  protected abstract String getPrimaryKeyString(String database);

  /**
   * Rows give the column position in column 1 and the column name in column 2, for one index of
   * one object.
   */
  protected abstract String getIndexString(String database, int objectId, int indexId);

  /**
   * Rows give the name in column 1, the constraint id in column 3, the column name in column 5 and
   * the type code in column 8. Rows of one constraint must be adjacent for the grouping in
   * captureUniqueAndPrimaryKeys. Parameters are table then schema, the reverse of the index query.
   */
  protected abstract String captureUniqueAndPrimaryKeysString(String database);

  /**
   * One row per foreign key: name in column 1, referenced object id in column 3, and key column
   * ids from column 5 on. Parameters are table then schema, preceded by the database when offline.
   */
  protected abstract String captureForeignKeysString(String database);

  /**
   * Returns the referenced table name in column 1 and its owner in column 2. If no row comes back,
   * captureForeignKeys skips the key.
   */
  protected abstract String getTableNameAndUserString(String database, int referencedObjectId);

  /**
   * Rows give the constraint name in column 1 and the check text in column 2.
   */
  protected abstract String captureTableLevelCheckConstraintString(String database);

  /**
   * Rows give the constraint name in column 1, the column order in column 3 and the check text in
   * column 4.
   */
  protected abstract String captureColumnLevelCheckConstraintString(String database);

  /**
   * Rows give the rule name in column 2, the column order in column 3 and the rule id in column 4;
   * a rule id of 0 produces nothing.
   */
  protected abstract String captureRulesString(String database);

  /**
   * Takes the rule id as its last parameter. All returned rows are concatenated, in order, into
   * the rule text.
   */
  protected abstract String captureRulesTextString(String database);

  /**
   * Rows give the view object id in column 1 and its name in column 2. captureView may append "
   * AND a.name ...".
   */
  protected abstract String captureViewOuterString(String database);

  /**
   * Bound with one view id. Rows give the view name in column 1 and one piece of its source text
   * in column 3, in the order they are to be joined.
   */
  protected abstract String captureViewInnerString(String database);

  /**
   * Rows give the program name in column 1 and its object id in column 2. captureStoredProgram may
   * append " AND a.name ...".
   */
  protected abstract String captureStoredProgramOuterString(String database);

  /**
   * Receives the same filter clause that was added to the outer query. Rows give the name in
   * column 1, a source text piece in column 4 and the xtype code in column 5.
   */
  protected abstract String captureStoredProgramInnerString(String database, String whereClause);

  /**
   * Takes two int parameters: an object id, then 0 for the object itself or the column position
   * for a column. Column 1 of the first row is the comment. mapTable skips the lookup when this
   * returns null.
   */
  protected abstract String captureCommentsString();

  /**
   * Parameters are schema then parent table or view name. Rows give the trigger name in column 1
   * and a text piece in column 4, and rows of one trigger must be adjacent.
   */
  protected abstract String captureTriggersString(String database);

  /**
   * Rows give the role name in column 1 and the owning user in column 2. captureRoles may append "
   * and b.name ...".
   */
  protected abstract String captureRolesString(String database);

  /**
   * Parameters are schema, table and column id, preceded by the database when offline; column 1 is
   * the column name.
   */
  protected abstract String getColumnNameString(String database);

  /**
   * captureRoles calls this once for each role, with a group and a null user, and then once for
   * each stored user, with a null group. The list holds the groups already stored when the call is
   * made.
   */
  protected abstract void capturePrivileges(Connection connection, MigrationStorer repositoryStorer, CaptureContext context,
          ArrayList<MdGroup> previouslystoredmdgroups, MdGroup group, MdUser user) throws SQLException, PersistenceException;

  /**
   * Called once per catalog, after every role that passes the filters has been stored, with the
   * full list of stored groups.
   */
  protected abstract void captureRoleMembership(Connection connection, MigrationStorer repositoryStorer,
          CaptureContext context, ArrayList<MdGroup> previouslystoredmdgroups) throws SQLException, PersistenceException;

  /**
   * Creates the shared query holder on first use and returns the same object after that.
   */
  public CaptureQueries getCaptureQueries() {
    if (s_captureQueries == null) {
      s_captureQueries = new SQLServer7CaptureQueries();
    }
    return s_captureQueries;
  }

  /**
   * Carry out appropriate capture action for the object type specified by
   * objectType param
   * 
   * @param objectType
   *          The type of object to capture (Catalog, Procedure, Table, Column,
   *          etc)
   * @param context
   *          The Context containing information about currently open objects
   *          and helper classes for persistence operations.
   * @param filter
   *          A MigrationObjectFilter object containing an optional filter - may
   *          be null.
   * @throws PersistenceException
   *           We couldn't write the repository.
   * @throws CaptureException
   *           Something has gone wrong reading the source database
   */
  public void captureObjects(final String objectType, final CaptureContext context, final MigrationObjectFilter filter) throws PersistenceException, CaptureException {
    // SQLExceptions from any branch are wrapped in CaptureException; PersistenceException and the
    // IllegalArgumentException raised for a mismatched filter pass through unchanged.
    try {

      int count = 0;

      // An object type that matches no branch does nothing. MD_COLUMNS, MD_INDEX_DETAILS and
      // MD_CONSTRAINT_DETAILS only bump a local counter, because their rows are stored by the
      // parent capture.
      if (objectType.equals("MD_CATALOGS")) {
        captureCatalog(context, filter); // Catalogs are SQL Server databases.
      }
      else if (objectType.equals("MD_SCHEMAS")) {
        captureSchema(context, filter); // Schemas are SQL Server users.
      }
      else if (objectType.equals("MD_USERS")) {
        captureUser(context, filter);
      }
      else if (objectType.equals("MD_TABLES")) {

        captureTable(context, filter);
      }
      else if (objectType.equals("MD_COLUMNS")) {
        // Columns are captured together with their tables in mapTable.
        count++;
      }
      else if (objectType.equals("MD_INDEXES")) {
        // The filter is not passed on for indexes, constraints or triggers, so these capture every
        // row their queries return for the current table.
        captureIndex(context);
      }
      else if (objectType.equals("MD_INDEX_DETAILS")) {
        count++; // Actual capture for MD_INDEX_DETAILS is done in captureIndex.
      }
      else if (objectType.equals("MD_CONSTRAINTS")) {
        /* Unique Keys and Primary Keys */
        captureUniqueAndPrimaryKeys(context); // Call before captureForeignKeys.
        /* Foreign Keys */
        captureForeignKeys(context);
        /* Table Level Check Constraints */
        captureTableLevelCheckConstraint(context);
        /* Column Level Check Constraints */
        captureColumnLevelCheckConstraint(context);
        /* Sql server 7 concept of 'rules' */
        captureRules(context);
      }
      else if (objectType.equals("MD_CONSTRAINT_DETAILS")) {
        count++;
      }
      else if (objectType.equals("MD_VIEWS")) {
        captureView(context, filter);
      }
      else if (objectType.equals("MD_STORED_PROGRAMS")) {
        captureStoredProgram(context, filter);
      }
      else if (objectType.equals("MD_TRIGGERS")) {
        captureTriggers(context);
      }
      else if (objectType.equals("MD_GROUPS")) {
        captureRoles(context, filter);
      }

    }
    catch (SQLException e) {
      throw new CaptureException(e);
    }
  }

  /**
   * Capture a MigrationCatalog object, catalogs are Sql server 7 Databases
   * 
   * @param context
   *          the current object context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           On DB errors
   * @throws PersistenceException
   *           On repository errors
   */
  protected void captureCatalog(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException {
    // Context must hold CONNECTIONID. Every query row becomes one MdCatalog unless one of the skip
    // rules applies.
    PreparedStatement statement = null;
    ResultSet rs = null;
    // Stays true unless at least one database is stored; when it is still true after the loop, an
    // info message is logged.
    boolean nodatabases = true;

    // Clear hash sets used by sqlServer code builder, ensures data for one
    // conversion
    // is not incorrectly applied to a subsequent conversion.
    SQLServer7CapturerColumnsBySelect.clearHashSet();

    try {
      String s = getDatabasesString();
      HashSet filterObjectNames = null;
      // A filter built for another object type is rejected before any query runs.
      if (filter != null && !filter.getObjectType().equals("MD_CATALOGS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.12") + filter.getObjectType());
      // Filter type 2 appends the filter's own clause after the name column; for example, a clause
      // "like 'Sales%'" yields "... and name like 'Sales%'".
      if (filter != null && filter.getFilterType() == 2) {
        s += " and name " + filter.getWhereClause();
      }
      // Filter type 1 supplies an explicit name list, checked in Java for each row as an exact,
      // case-sensitive match.
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }

      // Check capture context for ConnectionId
      DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");

      statement = getRepositoryConnection().prepareStatement(s);
      // Offline, the database-list query takes OfflineDbId as its only parameter.
      if (!m_online) {
        statement.setInt(1, OfflineDbId);
      }
      rs = statement.executeQuery();
      while (rs.next()) {
        boolean skipDatabase = false;
        MdCatalog storedcatalog = null;
        String databasename = rs.getString(1);

        // reject if filtered
        if ((filter != null && filter.getFilterType() == 1 && !filterObjectNames
                .contains(databasename))) {
          skipDatabase = true;
        }

        for (String dbToSkip : s_sqlServerDatabasesToSkip) {
          // The name is lowercased before the comparison, so "MSDB" or "TempDB" is skipped just
          // like "msdb".
          if (databasename.toLowerCase().equals(dbToSkip)) {
            skipDatabase = true;
            break;
          }
        }
        // Following used to override captured database to single database.
        if (getSqlServerDatabaseToUse() != null) {
          if (!databasename.toLowerCase().equals(getSqlServerDatabaseToUse().toLowerCase()))
            skipDatabase = true;
        }

        if (!skipDatabase) {

          // The catalog is keyed to CONNECTIONID, and later schema and role captures look it up
          // again through the CATALOG and CATALOGID context variables.
          MdCatalog catalog = new MdCatalog(connectionId);
          catalog.setCatalogName(databasename);

          CaptureEvent catalogEvent = new CaptureEvent(3, MigrationAddinArb
                  .getString("MD_CATALOGS"), catalog.getCatalogName());
          context.getAudience().fireListeners(catalogEvent);
          storedcatalog = (MdCatalog) getStorer().storeObject(catalog);
          catalogEvent.setEventId(4);
          context.getAudience().fireListeners(catalogEvent);
          nodatabases = false;
        }
      }
      if (nodatabases) {
        // The skip list is passed as the message parameter, so the log shows which system
        // databases were excluded.
        Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.INFO,
                "SQLSERVER.NO_CATALOGS", s_sqlServerDatabasesToSkip);
      }
    }
    finally {
      // Closes the statement and result set whether the loop ends normally or by exception.
      CloseableResultSet.close(statement, rs);
    }
  }

  /**
   * Capture a MigrationSchema object, SqlServer calls these users
   * 
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           On DB errors
   * @throws PersistenceException
   *           On repository errors
   */
  protected void captureSchema(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException {
    // One MdSchema is stored for each user row that the query and filter admit.
    PreparedStatement statement = null;
    ResultSet rs = null;
    // CATALOG must be set in the context before MD_SCHEMAS is captured.
    MdCatalog catalog = (MdCatalog) context.getContextVariable("CATALOG");
    try {
      // Dereferences the catalog, so a missing CATALOG variable fails here, before any query is
      // prepared.
      catalog.getCatalogName();
      // Restrict the scope to users of this database which own tables or
      // procedures
      String s = getShowUsersInDatabase(getDatabase(context)) + " " + andExistsTablesOrProcedures(getDatabase(context));
      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_SCHEMAS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.16") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        s += " and u.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }
      statement = getRepositoryConnection().prepareStatement(s);
      if (!m_online) {
        // Offline, the database name is the only bound parameter.
        statement.setString(1, getDatabase(context));
      }
      rs = statement.executeQuery();

      while (rs.next()) {
        boolean doit = true;
        // The login in column 1 is kept as a property, while the user name in column 2 becomes the
        // schema name.
        String login = rs.getString(1);
        String schemaName = rs.getString(2);
        if ((filter != null && filter.getFilterType() == 1 && !filterObjectNames.contains(schemaName))) {
          doit = false;
        }
        if (doit) {
          MdSchema schema = new MdSchema(catalog.getKey());
          schema.setName(schemaName);

          CaptureEvent schemaEvent = new CaptureEvent(3, MigrationAddinArb
                  .getString("MD_SCHEMAS"), schemaName);
          context.getAudience().fireListeners(schemaEvent);

          // The property is keyed by the catalog's connection id, so it belongs to the same source
          // connection as the catalog.
          schema.addProperty(new AdditionalProperty("Login", login), catalog.getConnectionId());

          MdSchema storedSchema = (MdSchema) getStorer().storeObject(schema);

          schemaEvent.setEventId(4);
          context.getAudience().fireListeners(schemaEvent);
        }
      }
    }
    catch (SQLException e) {
      // Logged under "Capture" and rethrown unchanged, so captureObjects still wraps it in
      // CaptureException.
      MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);
      throw e;
    }
    finally {
      CloseableResultSet.close(statement, rs);
    }

  }

  /**
   * Capture the user belonging to the current schema
   * 
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           On DB errors
   * @throws PersistenceException
   *           On repository errors
   */
  protected void captureUser(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException {
    // SCHEMAOBJ must hold the stored MdSchema; at most one user is created, named after that
    // schema.
    MdSchema schema = (MdSchema) context.getContextVariable("SCHEMAOBJ");
    PreparedStatement pstm = null;
    ResultSet rs = null;
    try {
      // Puts the schema name into a one-row derived table so that the database itself can test a
      // filter-type-2 clause against it. For example, schema "dbo" with the clause "= 'dbo'"
      // returns a row and is accepted, while "= 'sales'" returns none.
      String idFilter = "select name from (select ? name" + (m_online ? "" : " from dual") + ") t ";// just to have a safe select feed in
                                         // the name
      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_USERS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.21") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        idFilter += " where name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }
      // Without a type-2 filter no query runs and the user is treated as valid.
      boolean validUser = false;
      if (filter != null && filter.getFilterType() == 2) {
        pstm = getRepositoryConnection().prepareStatement(idFilter);
        pstm.setString(1, schema.getName());
        rs = pstm.executeQuery();
        if (rs.next()) {
          validUser = true;
        }
      }
      else {
        validUser = true;
      }
      boolean doit = true;
      // A type-1 filter accepts the user only if the schema name appears exactly in its list.
      if ((filter != null && filter.getFilterType() == 1 && !filterObjectNames.contains(schema.getName())))
        doit = false;
      if (doit && validUser) {
        // The user is keyed to the schema's key and shares its name.
        MdUser user = new MdUser(schema.getKey(), schema.getName());
        CaptureEvent userEvent = new CaptureEvent(3, MigrationAddinArb.getString("MD_USER"),
                schema.getName());
        context.getAudience().fireListeners(userEvent);
        MdUser storedUser = (MdUser) getStorer().storeObject(user);

        userEvent.setEventId(4);
        context.getAudience().fireListeners(userEvent);
      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Capture Catalog objects (Tables etc within a Schema)
   * 
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           On DB errors
   * @throws PersistenceException
   */
  protected void captureTable(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException {
    // SCHEMAOBJ must hold the stored MdSchema before MD_TABLES is captured.
    MdSchema schema = (MdSchema) context.getContextVariable("SCHEMAOBJ");

    // Tables and their columns are stored together in one pass over the query results.
    mapTable(schema, context, filter);
  }

  /**
   * Carry out capture of table information, including the table's columns
   * 
   * @param schema
   *          the schema owning the tables
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           on DB errors
   */
  protected void mapTable(final MdSchema schema, final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException {
    // Check capture context for ConnectionId
    DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");

    // Taken from the CATALOG context variable; it is bound into offline queries and used in the
    // bracketed qualified table name.
    String database = getDatabase(context);
    PreparedStatement pstm1 = null;
    PreparedStatement pstm = null;
    ResultSet rs1 = null;
    ResultSet rs = null;
    try {
      String sql1 = getTablesString(database);
      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_TABLES"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.23") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        sql1 += " and a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }

      // Online binds only the schema name; offline binds the database first and then the schema.
      pstm = getRepositoryConnection().prepareStatement(sql1);
      String sql2 = "";
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, schema.getName());
      }
      else {
        pstm.setString(1, schema.getName());
      }
      // These scratch variables are reused for every column row of every table.
      String columnName = "";
      int defaultId = 0;
      int indicator = 0;
      int precision = 0;
      int scale = 0;
      int length = 0;
      int userTypeId = 0;
      rs = pstm.executeQuery();
      while (rs.next()) {
        boolean doit = true;
        String tableName = rs.getString(1);
        int objectId = rs.getInt(2);

        if ((filter != null && filter.getFilterType() == 1 && !filterObjectNames
                .contains(tableName))) {
          doit = false;
        }

        if (doit) {
          // Running 1-based position given to each stored column in the order the rows arrive. It
          // also serves as the column's comment lookup key, and the column-check and rule captures
          // later match against it.
          int columnCount = 1;
          rs1 = null;
          try {
            // One column query is prepared per table and closed once its rows are consumed.
            sql2 = getColumnsString(database, objectId);
            pstm1 = getRepositoryConnection().prepareStatement(sql2);
            if (!m_online) {
              pstm1.setString(1, database);
            }
            rs1 = pstm1.executeQuery();
            MdTable table = null;
            boolean newTable = false;
            while (rs1.next()) {
              // The table is created only on its first column row, so a table whose column query
              // returns no rows is neither stored nor announced.
              if (!newTable) {
                newTable = true;
                // Bracket-qualified name, e.g. database "Sales", schema "dbo", table "Orders"
                // gives "[Sales].[dbo].[Orders]".
                final String tablename = "[" + database + "].[" + schema.getName() + "].[" + tableName + "]";
                MdTable mdTable = new MdTable(schema.getKey(), tableName, tablename);
                PreparedStatement stmt2 = null;
                ResultSet rs2 = null;
                String comments = captureCommentsString();
                // Looked up with position 0, meaning the table itself. A failure is only logged,
                // so the table is still stored without a comment.
                if (comments != null) {
                  try {
                    stmt2 = getRepositoryConnection().prepareStatement(comments);
                    stmt2.setInt(1, objectId);
                    stmt2.setInt(2, 0);
                    rs2 = stmt2.executeQuery();
                    if (rs2.next()) {
                      mdTable.setComments(rs2.getString(1));
                    }
                  }
                  catch (SQLException e) {
                    MigrationLogUtil.logThrowable(e.getLocalizedMessage(), SQLServerMessages
                            .getString("SQLServer7AbstractCapturer.11"), e);
                  }
                  finally {
                    CloseableResultSet.close(stmt2, rs2);
                  }
                }
                CaptureEvent tableEvent = new CaptureEvent(3, MigrationAddinArb
                        .getString("MD_TABLES"), tableName);
                context.getAudience().fireListeners(tableEvent);

                // The stored table's key becomes the parent of every column stored in the rest of
                // this loop.
                table = (MdTable) getStorer().storeObject(mdTable);

                tableEvent.setEventId(4);
                context.getAudience().fireListeners(tableEvent);
              }
              // We will come here once for each column.

              SQLServer7CapturerColumnInfo columnInfo = new SQLServer7CapturerColumnInfo();

              // The stored column name comes from column 3; the value read here is not used
              // further in this method.
              columnName = rs1.getString(1);
              String colType = rs1.getString(5);
              String usertypename = colType;
              columnInfo.setNativeColumnName(rs1.getString(3));
              columnInfo.setColumnOrder(rs1.getInt(4));

              columnInfo.setNativeColumnType(colType);
              // A NULL length is kept as null, and for character and binary types it also yields a
              // null precision.
              length = rs1.getInt(6);
              boolean lengthNull = rs1.wasNull();
              if (lengthNull)
                columnInfo.setNativeColumnLength(null);
              else
                columnInfo.setNativeColumnLength(length);
              precision = rs1.getInt(7);
              boolean precisionNull = rs1.wasNull();
              // A NULL scale sets indicator to -1, and that in turn stores a null scale.
              scale = rs1.getInt(8);
              indicator = 0;
              if (rs1.wasNull()) {
                indicator = -1;
              }
              if (indicator == -1)
                columnInfo.setNativeColumnScale(null);
              else
                columnInfo.setNativeColumnScale(scale);
              // A status of 16 is treated like 0, so both give a not-nullable column below. Any
              // other value gives nullable "Y", and 128 additionally makes the column an identity
              // column.
              int statusValue = rs1.getInt(9);
              if (statusValue == 16)
                statusValue = 0;
              columnInfo.setStatus(statusValue);
              userTypeId = rs1.getInt(10);
              int basetypeid = rs1.getInt(11);
              defaultId = rs1.getInt(12);

              // The base type and default are each fetched with their own query for every column.
              // A failed lookup yields null rather than an exception.
              String basetypename = baseType(basetypeid, database);
              String defaultValue = columnDefault(defaultId, database, basetypename);
              columnInfo.setColumnDefaultText(defaultValue);

              // For user type ids above 256, the base type name replaces the user type name; the
              // original name stays in usertypename for registration after the store.
              if (userTypeId > 256) {
                columnInfo.setNativeColumnType(basetypename);
              }

              colType = columnInfo.getNativeColumnType();
              // For character and binary types, precision comes from the byte length. nvarchar and
              // nchar halve it, so a length of 100 gives precision 50, while varchar with length
              // 100 gives 100. Other types use the precision column, or null if it was NULL.
              if ((colType.equalsIgnoreCase("varchar") || colType.equalsIgnoreCase("nvarchar")
                      || colType.equalsIgnoreCase("nchar") || colType.equalsIgnoreCase("char")
                      || colType.equalsIgnoreCase("varbinary") || colType.equalsIgnoreCase("binary"))) { // special
                                                                                                         // cases
                if (lengthNull) {
                  columnInfo.setNativeColumnPrecision(null);
                }
                else if (colType.equalsIgnoreCase("nvarchar") || colType.equalsIgnoreCase("nchar")) {

                  columnInfo.setNativeColumnPrecision(length / 2);
                }
                else
                  columnInfo.setNativeColumnPrecision(length);
              }

              else {
                if (precisionNull)
                  columnInfo.setNativeColumnPrecision(null);
                else
                  columnInfo.setNativeColumnPrecision(precision);
              }

              // Get Precision and scale for capturer column components and
              // identity columns.
              Integer[] precisionAndScale = SQLServer7CapturerColumnsBySelect.getPrecisionScaleIdentity(columnInfo
                      .getNativeColumnType(), columnInfo.getNativeColumnPrecision(), columnInfo.getNativeColumnScale());
              // The helper may rewrite both values according to the type. Index 0 of its result is
              // the precision and index 1 the scale.
              columnInfo.setNativeColumnPrecision(precisionAndScale[0]);
              columnInfo.setNativeColumnScale(precisionAndScale[1]);

              MdColumn mdColumn = null;
              // Status 128 produces an MdIdentityColumn created with 1L and the connection id;
              // every other status produces a plain MdColumn.
              if (columnInfo.getStatus() == 128) {
                mdColumn = new MdIdentityColumn(table.getKey(), columnInfo
                        .getNativeColumnName(), columnCount, 1L, connectionId);
              }
              else {
                mdColumn = new MdColumn(table.getKey(), columnInfo.getNativeColumnName(), columnCount);
              }
              mdColumn.setColumnType(columnInfo.getNativeColumnType());
              mdColumn.setDefaultValue(columnInfo.getColumnDefaultText());
              if (columnInfo.getColumnDefaultText().equalsIgnoreCase(NEWID_FUNCTION)) {
                mdColumn.addProperty(NEWID_FUNCTION, "Y", connectionId);
              }
              // Only status 0 (including a 16 that was mapped to 0) gives "N"; everything else
              // gives "Y".
              if (columnInfo.getStatus() == 0)
                mdColumn.setNullable("N");
              else
                mdColumn.setNullable("Y");
              Integer columnPrecision = columnInfo.getNativeColumnPrecision();
              mdColumn.setPrecision(columnPrecision);

              Integer columnScale = columnInfo.getNativeColumnScale();
              mdColumn.setScale(columnScale);
              /* add comments */
              PreparedStatement stmt2 = null;
              ResultSet rs2 = null;
              // The comment is looked up by the table's object id and this column's running
              // position; a failure is only logged.
              String comments = captureCommentsString();
              if (comments != null) {
                try {
                  stmt2 = getRepositoryConnection().prepareStatement(comments);
                  stmt2.setInt(1, objectId);
                  stmt2.setInt(2, columnCount);
                  rs2 = stmt2.executeQuery();
                  if (rs2.next()) {
                    mdColumn.setComments(rs2.getString(1));
                  }
                }
                catch (SQLException e) {
                  MigrationLogUtil.logThrowable(e.getLocalizedMessage(), SQLServerMessages
                          .getString("SQLServer7AbstractCapturer.11"), e);
                }
                finally {
                  CloseableResultSet.close(stmt2, rs2);
                }
              }
              CaptureEvent columnEvent = new CaptureEvent(3, MigrationAddinArb
                      .getString("MD_COLUMNS"), columnInfo.getNativeColumnName());
              context.getAudience().fireListeners(columnEvent);
              mdColumn = (MdColumn) getStorer().storeObject(mdColumn);
              columnEvent.setEventId(4);
              context.getAudience().fireListeners(columnEvent);

              // Registered after the store, so the helper receives the stored column together with
              // the user type name and the schema.
              if (userTypeId > 256) { // user defined type: register the base
                // type together with the stored column
                SQLServer7CapturerColumnsBySelect.registerUserDefinedType(getStorer(), usertypename, schema, columnInfo,
                        mdColumn);
              }
              columnCount++;
            }
            // Closed per table so the statement variable can be reused for the next table's
            // columns.
            CloseableResultSet.close(pstm1, rs1);
          }
          catch (SQLException e1) {
            // Logged under "Capture", closed and rethrown, which ends the capture of the whole
            // schema.
            MigrationLogUtil.logThrowable(e1.getLocalizedMessage(), "Capture", e1);
            CloseableResultSet.close(pstm1, rs1);
            throw e1;
          }
        }
      }// while
    }
    catch (Exception e2) {
      // Catching Exception here still compiles with the declared throws, because the try body can
      // only raise those checked types; every failure is logged before it propagates.
      MigrationLogUtil.logThrowable(e2.getLocalizedMessage(), "Capture", e2);
      throw e2;
    }
    finally {
      // These closes cover exits by exception from either loop.
      CloseableResultSet.close(pstm1, rs1);
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Returns column 1 of the first row of the base-type query. Any SQLException is logged and null
   * is returned instead.
   */
  protected String baseType(int basetype, String db) {

    // Have a baseTypeName to return that's not an empty string
    String basetypename = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      pstmt = getRepositoryConnection().prepareStatement(getBaseTypeString(db, basetype));
      if (!m_online) {
        pstmt.setString(1, db);
      }
      rs = pstmt.executeQuery();
      rs.next();
      basetypename = rs.getString(1);
      return basetypename;
    }
    catch (SQLException e2) {
      MigrationLogUtil.logThrowable(e2.getLocalizedMessage(), "Capture", e2);
    }
    finally {
      CloseableResultSet.close(pstmt, rs);
    }

    return basetypename;
  }

  /**
   * Keeps the value from the last returned row. It returns null when there is no row or when a
   * SQLException is logged.
   */
  private String columnDefault(final int defaultId, final String db, final String basetypename) {
    String defaultValue = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {
      String sql = getColumnDefaultString(db, defaultId);
      pstmt = getRepositoryConnection().prepareStatement(sql);
      if (!m_online) {
        pstmt.setString(1, db);
      }
      rs = pstmt.executeQuery();
      while (rs.next()) {
        defaultValue = rs.getString(1);
      }
    }
    catch (SQLException e2) {
      MigrationLogUtil.logThrowable(e2.getLocalizedMessage(), "Capture", e2);
    }
    finally {
      CloseableResultSet.close(pstmt, rs);
    }

    return defaultValue;
  }

  /**
   * Context must hold TABLE, SCHEMA and TABLEID for a table that has already been stored with its
   * columns.
   */
  protected void captureIndex(final CaptureContext context) throws SQLException, PersistenceException {
    String database = getDatabase(context);

    // System table access depends on whether access is online or not
    String sql1 = getCaptureIndexString(database);

    MdIndexe index;
    MdIndexDetail indexDetail;

    String tableName = (String) context.getContextVariable("TABLE");
    String schemaName = (String) context.getContextVariable("SCHEMA");

    PreparedStatement pstm = null;
    ResultSet rs = null;

    try {
      // Online binds schema then table; offline puts the database first.
      pstm = getRepositoryConnection().prepareStatement(sql1);
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, schemaName);
        pstm.setString(3, tableName);
      }
      else {
        pstm.setString(1, schemaName);
        pstm.setString(2, tableName);
      }
      rs = pstm.executeQuery();

      // loop through rows of resultset, each row is an index:
      while (rs.next()) {

        PreparedStatement pstm1 = null;
        ResultSet rs1 = null;

        // The index id and object id select the index's columns; the name is used for the
        // primary-key test and for storage.
        int indexId = rs.getInt(2);
        String indexName = rs.getString(3);
        int value = rs.getInt(4);
        int objectId = rs.getInt(6);
        try {
          // The primary-key check runs per index, using the index name.
          pstm1 = getRepositoryConnection().prepareStatement(getPrimaryKeyString(database));
          if (!m_online) {
            pstm1.setString(1, database);
            pstm1.setString(2, indexName);
          }
          else {
            pstm1.setString(1, indexName);
          }
          rs1 = pstm1.executeQuery();
          if (rs1.next()) {
            // A primary-key index is left out here; it is stored as a constraint by
            // captureUniqueAndPrimaryKeys.
            int ipk = 1;
            ipk++;
          }
          else {

            index = new MdIndexe((DBObjectId) context.getContextVariable("TABLEID"));

            // Set name of index from result set
            index.setIndexName(indexName);

            // Bit 2 of the status value marks a unique index; primary keys
            // and unique constraints are dealt with elsewhere.
            if ((value & 2) == 2) {
              index.setIndexType("UNIQUE");
            }
            else {
              index.setIndexType("NON_UNIQUE");
            }

            CaptureEvent indexEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_INDEXES"), indexName);
            context.getAudience().fireListeners(indexEvent);
            MdIndexe storedIndex = (MdIndexe) getStorer().storeObject(index);

            indexEvent.setEventId(4);
            context.getAudience().fireListeners(indexEvent);
            PreparedStatement pstmtIndex = null;
            ResultSet rsIndex = null;
            try {
              // Built from the object id and index id of the current index row; offline binds the
              // database as its only parameter.
              String sqlIndex = getIndexString(database, objectId, indexId);
              pstmtIndex = getRepositoryConnection().prepareStatement(sqlIndex);
              if (!m_online) {
                pstmtIndex.setString(1, database);
              }
              rsIndex = pstmtIndex.executeQuery();
              PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
              while (rsIndex.next()) {

                // Each row holds the position and name of an index column.
                indexDetail = new MdIndexDetail(storedIndex.getKey(), persistenceUtility.getIdForColumn(storedIndex
                        .getTableId(), rsIndex.getString(2)), rsIndex.getInt(1));
                CaptureEvent indexDetailEvent = new CaptureEvent(3, MigrationAddinArb
                        .getString("MD_INDEX_DETAILS"), storedIndex.getIndexName());
                context.getAudience().fireListeners(indexDetailEvent);

                indexDetail = (MdIndexDetail) getStorer().storeObject(indexDetail);
                indexDetailEvent.setEventId(4);
                context.getAudience().fireListeners(indexDetailEvent);
              }
            }
            finally {
              CloseableResultSet.close(pstmtIndex, rsIndex);
            }

          }
        }
        finally {
          CloseableResultSet.close(pstm1, rs1);
        }

      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Context must hold TABLE, SCHEMA and TABLEID. Consecutive rows that share a constraint id form
   * one constraint with numbered details.
   */
  protected void captureUniqueAndPrimaryKeys(final CaptureContext context) throws SQLException, PersistenceException {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdConstraintDetail constraintDetail;
    PreparedStatement pstm = null;
    ResultSet rs = null;

    try {
      String database = getDatabase(context);
      // firstRow forces a new constraint on the first row, whatever lastCnstrId holds.
      boolean firstRow = true;
      long lastCnstrId = 0;
      String sql_st = captureUniqueAndPrimaryKeysString(database);

      pstm = getRepositoryConnection().prepareStatement(sql_st);
      String tableName = (String) context.getContextVariable("TABLE");
      String schemaName = (String) context.getContextVariable("SCHEMA");
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, tableName);
        pstm.setString(3, schemaName);
      }
      else {
        // Bind order here is table then schema, unlike captureIndex.
        pstm.setString(1, tableName);
        pstm.setString(2, schemaName);
      }
      rs = pstm.executeQuery();
      MdConstraint constraint = null;
      int constraintDetailCount = 1;

      while (rs.next()) {

        // new unique or primary constraint?
        if (firstRow || rs.getLong(3) != lastCnstrId) {

          firstRow = false;
          lastCnstrId = rs.getLong(3); // Set new id, continue to read details

          // define constraint for details

          String constraintType = rs.getString(8);
          constraint = new MdConstraint((DBObjectId) context.getContextVariable("TABLEID"),
                  SQLServer7AbstractCapturer.MY_LANGUAGE_ID);

          // Trimmed "PK" stays "PK" and "UQ" becomes "UNIQUE"; any other code is stored exactly as
          // returned.
          if (constraintType.trim().equals("PK"))
            constraintType = "PK";
          else if (constraintType.trim().equals("UQ"))
            constraintType = "UNIQUE";

          constraint.setConstraintType(constraintType);
          constraint.setName(rs.getString(1));

          CaptureEvent constraintEvent = new CaptureEvent(3, MigrationAddinArb
                  .getString("MD_CONSTRAINTS"), constraint.getName());
          context.getAudience().fireListeners(constraintEvent);
          constraint = (MdConstraint) getStorer().storeObject(constraint);
          // Detail numbering restarts at 1 for each new constraint.
          constraintDetailCount = 1;
          constraintEvent.setEventId(4);
          context.getAudience().fireListeners(constraintEvent);
        }
        String columnName = rs.getString(5);
        constraintDetail = new MdConstraintDetail(constraint.getKey(), constraintDetailCount++);
        // The column name in column 5 is resolved to the stored column id under the constraint's
        // table.
        constraintDetail.setColumnId(persistenceUtility.getIdForColumn(constraint.getTableId(), columnName));

        CaptureEvent constraintDetailEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
        context.getAudience().fireListeners(constraintDetailEvent);
        constraintDetail = (MdConstraintDetail) getStorer().storeObject(constraintDetail);
        constraintDetailEvent.setEventId(4);
        context.getAudience().fireListeners(constraintDetailEvent);
      }// while
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }

  }

  /**
   * Capture foreign key specific information
   * 
   * @param context
   *          the capture context
   * @throws SQLException
   *           on DB errors
   * @throws CaptureException
   * @throws PersistenceException
   */

  protected void captureForeignKeys(final CaptureContext context) throws SQLException, CaptureException, PersistenceException {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdConstraint constraint;
    PreparedStatement pstm = null;
    ResultSet rs = null;
    int constraintDetailCount;

    try {
      String database = getDatabase(context);
      // System table access depends on whether access is online or not

      String sql_st = captureForeignKeysString(database);

      pstm = getRepositoryConnection().prepareStatement(sql_st);
      String tableName = (String) context.getContextVariable("TABLE");
      String schemaName = (String) context.getContextVariable("SCHEMA");
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, tableName);
        pstm.setString(3, schemaName);
      }
      else {
        pstm.setString(1, tableName);
        pstm.setString(2, schemaName);
      }

      rs = pstm.executeQuery();
      String foreignKeyTableName = null;
      constraintDetailCount = 1;

      while (rs.next()) {
        constraint = new MdConstraint((DBObjectId) context.getContextVariable("TABLEID"),
                SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
        constraint.setConstraintType("FOREIGN KEY");
        constraint.setName(rs.getString(1));

        PreparedStatement pstm2 = null;
        ResultSet rs2 = null;
        String foreignKeyTableSchemaName = null;
        {
          // The referenced object id in column 3 is turned into a table name and owner. With no
          // row the key is skipped, and the finally block still closes the lookup.
          String sql2 = getTableNameAndUserString(database, rs.getInt(3));
          try {
            pstm2 = getRepositoryConnection().prepareStatement(sql2);
            if (!m_online) {
              pstm2.setString(1, database);
            }
            rs2 = pstm2.executeQuery();
            if (rs2.next()) {
              foreignKeyTableName = rs2.getString(1);
              foreignKeyTableSchemaName = rs2.getString(2);
            }
            else {
              continue;
            }
          }
          catch (SQLException e) {
            throw e;
          }
          finally {
            CloseableResultSet.close(pstm2, rs2);
          }
        }
        DBObjectId referencedTableId;
        // The owning schema of the referenced table must already be stored under the current
        // catalog; otherwise the key is skipped silently.
        DBObjectId schemaid = persistenceUtility.getIdForSchema((DBObjectId) context
                .getContextVariable("CATALOGID"), foreignKeyTableSchemaName);

        if (schemaid == null) {
          continue; // Not in a schema that's been migrated, skip foreign key
        }
        // for this schema.
        try {
          // A referenced table missing from the repository logs a warning naming the constraint
          // and the table; a PersistenceException skips the key without logging.
          referencedTableId = persistenceUtility.getIdForTable(schemaid, foreignKeyTableName);
          if (referencedTableId == null) {
            Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.WARNING,
                    "Capture.CONSTRAINTSKIPPED", new String[] {
                      constraint.getName(), foreignKeyTableName
                    }); // Constraint skip special case for referenced table
            // outside this repository scope.
            continue;
          }
        }
        catch (PersistenceException pe) {
          continue;
        }
        // The referenced table is set before the store, so the stored constraint points at it.
        constraint.setReftableId(referencedTableId);
        CaptureEvent constraintEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_CONSTRAINTS"), constraint.getName());
        context.getAudience().fireListeners(constraintEvent);
        constraint = (MdConstraint) getStorer().storeObject(constraint);
        // Numbering runs across both loops; for example, a two-column key gets details 1 and 2 for
        // its own columns and 3 and 4, flagged "Y", for the referenced columns.
        constraintDetailCount = 1;
        constraintEvent.setEventId(4);
        context.getAudience().fireListeners(constraintEvent);
        MdConstraintDetail constraintDetail;

        // Result columns 5-20 hold the column ids of the key, columns 21-36
        // the column ids of the referenced key.
        for (int i = 0; i < 16; i++) {
          int colId = rs.getInt(5 + i);
          if (colId != 0) { // 0 value indicates no further columns in foreign
            // key.
            constraintDetail = new MdConstraintDetail(constraint.getKey(), constraintDetailCount++);
            // Each column id costs one getColumnName query against this table; an id with no
            // matching name throws CaptureException.
            constraintDetail.setColumnId(persistenceUtility.getIdForColumn(constraint.getTableId(),
                    getColumnName(database, schemaName, tableName, colId)));
            CaptureEvent constraintDetailEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
            context.getAudience().fireListeners(constraintDetailEvent);
            constraintDetail = (MdConstraintDetail) getStorer().storeObject(constraintDetail);
            constraintDetailEvent.setEventId(4);
            context.getAudience().fireListeners(constraintDetailEvent);
          }
        }
        for (int i = 0; i < 16; i++) {
          int colId = rs.getInt(21 + i);
          if (colId != 0) { // 0 value indicates no further columns in foreign
            // key.
            constraintDetail = new MdConstraintDetail(constraint.getKey(), constraintDetailCount++);
            // Referenced columns are looked up by name in the referenced table's schema and table.
            constraintDetail.setColumnId(persistenceUtility.getIdForColumn(referencedTableId, getColumnName(database,
                    foreignKeyTableSchemaName, foreignKeyTableName, colId)));
            constraintDetail.setRefFlag("Y");
            CaptureEvent constraintDetailEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
            context.getAudience().fireListeners(constraintDetailEvent);
            constraintDetail = (MdConstraintDetail) getStorer().storeObject(constraintDetail);
            constraintDetailEvent.setEventId(4);
            context.getAudience().fireListeners(constraintDetailEvent);
          }
        }

      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Each row becomes a CHECK constraint whose text sits on the constraint itself, with no detail
   * rows.
   */
  protected void captureTableLevelCheckConstraint(final CaptureContext context) throws SQLException, PersistenceException, CaptureException {
    MdConstraint constraint;
    PreparedStatement pstm = null;
    ResultSet rs = null;

    try {
      String database = getDatabase(context);
      String sql_st = captureTableLevelCheckConstraintString(database);

      pstm = getRepositoryConnection().prepareStatement(sql_st);
      String tableName = (String) context.getContextVariable("TABLE");
      String schemaName = (String) context.getContextVariable("SCHEMA");
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, tableName);
        pstm.setString(3, schemaName);
      }
      else {
        pstm.setString(1, tableName);
        pstm.setString(2, schemaName);
      }
      rs = pstm.executeQuery();

      while (rs.next()) {
        String cnstrType = "CHECK";
        constraint = new MdConstraint((DBObjectId) context.getContextVariable("TABLEID"),
                SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
        constraint.setConstraintType(cnstrType);
        constraint.setName(rs.getString(1));
        constraint.setConstraintText(rs.getString(2));
        CaptureEvent constraintEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_CONSTRAINTS"), constraint.getName());
        context.getAudience().fireListeners(constraintEvent);
        constraint = (MdConstraint) getStorer().storeObject(constraint);
        constraintEvent.setEventId(4);
        context.getAudience().fireListeners(constraintEvent);
      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Each row becomes a CHECK constraint with one detail that carries the check text and the column
   * it applies to.
   */
  protected void captureColumnLevelCheckConstraint(final CaptureContext context) throws SQLException, PersistenceException, CaptureException {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdConstraint constraint;
    PreparedStatement pstm = null;
    ResultSet rs = null;
    int columnOrder;

    try {
      String database = getDatabase(context);
      String sql_st = captureColumnLevelCheckConstraintString(database);

      pstm = getRepositoryConnection().prepareStatement(sql_st);
      String tableName = (String) context.getContextVariable("TABLE");
      String schemaName = (String) context.getContextVariable("SCHEMA");
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, tableName);
        pstm.setString(3, schemaName);
      }
      else {
        pstm.setString(1, tableName);
        pstm.setString(2, schemaName);
      }
      rs = pstm.executeQuery();

      while (rs.next()) {
        String cnstrName = rs.getString(1);
        // Matched against the order stored on each MdColumn, which mapTable set to the column's
        // 1-based position in its column query.
        columnOrder = rs.getInt(3);
        String cnstrText = rs.getString(4);
        String cnstrType = "CHECK";
        constraint = new MdConstraint((DBObjectId) context.getContextVariable("TABLEID"),
                SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
        constraint.setConstraintType(cnstrType);
        constraint.setName(cnstrName);
        CaptureEvent constraintEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_CONSTRAINTS"), constraint.getName());
        context.getAudience().fireListeners(constraintEvent);
        constraint = (MdConstraint) getStorer().storeObject(constraint);
        constraintEvent.setEventId(4);
        context.getAudience().fireListeners(constraintEvent);

        MdConstraintDetail constraintDetail = new MdConstraintDetail(constraint.getKey(), 1);
        // All stored columns of the table are scanned for each constraint. The last column whose
        // order matches wins, and when none match the detail keeps a null column id.
        CloseableIterator it = persistenceUtility.getColumnsForTableId((DBObjectId) context
                .getContextVariable("TABLEID"));
        DBObjectId id = null;
        while (it.hasNext()) {
          MdColumn thisColumn = (MdColumn) it.next();
          if (thisColumn.getColumnOrder().intValue() == columnOrder)
            id = thisColumn.getKey();
        }
        constraintDetail.setColumnId(id);
        constraintDetail.setConstraintText(cnstrText);

        CaptureEvent constraintDetailEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
        context.getAudience().fireListeners(constraintDetailEvent);
        constraintDetail = (MdConstraintDetail) getStorer().storeObject(constraintDetail);
        constraintDetailEvent.setEventId(4);
        context.getAudience().fireListeners(constraintDetailEvent);

      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Each row with a nonzero rule id becomes a CHECK constraint marked as a rule, with one detail
   * that holds the rule text and the bound column.
   */
  protected void captureRules(final CaptureContext context) throws SQLException, PersistenceException, CaptureException {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    MdConstraint constraint;
    PreparedStatement pstm = null;
    ResultSet rs = null;
    int columnOrder;

    try {
      String database = getDatabase(context);
      String sql_st = captureRulesString(database);

      pstm = getRepositoryConnection().prepareStatement(sql_st);
      String tableName = (String) context.getContextVariable("TABLE");
      String schemaName = (String) context.getContextVariable("SCHEMA");
      DBObjectId connectionId = (DBObjectId) context.getContextVariable("CONNECTIONID");
      if (!m_online) {
        pstm.setString(1, database);
        pstm.setString(2, tableName);
        pstm.setString(3, schemaName);
      }
      else {
        pstm.setString(1, tableName);
        pstm.setString(2, schemaName);
      }
      rs = pstm.executeQuery();

      while (rs.next()) {
        String ruleName = rs.getString(2);
        columnOrder = rs.getInt(3);
        int ruleId = rs.getInt(4);
        String cnstrType = "CHECK";
        // A rule id of 0 stores nothing for that row.
        if (ruleId != 0) {
          // For example, table "Orders" with rule "PositiveQty" gives the name
          // "rul_Orders_PositiveQty".
          String cnstrName = "rul_" + tableName + "_" + ruleName;

          PreparedStatement pstm2 = null;
          ResultSet rs2 = null;
          String ruleText = "";
          String sql2 = captureRulesTextString(database);
          try {
            pstm2 = getRepositoryConnection().prepareStatement(sql2);
            if (!m_online) {
              pstm2.setString(1, database);
              // Offline binds the database and then the rule id; online binds only the rule id.
              pstm2.setInt(2, ruleId);
            }
            else {
              pstm2.setInt(1, ruleId);
            }
            rs2 = pstm2.executeQuery();

            while (rs2.next()) {
              // The rule text is the concatenation of every returned row, in the order the query
              // returns them.
              ruleText += rs2.getString(1);
            }

            constraint = new MdConstraint((DBObjectId) context.getContextVariable("TABLEID"),
                    SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
            constraint.setConstraintType(cnstrType);
            constraint.setName(cnstrName);
            // The type property marks this CHECK as coming from a rule, keyed by the connection
            // id.
            constraint.addProperty(SQLServerConsts.ADDITIONAL_PROPERTY_TYPE, SQLServerConsts.ADDITIONAL_PROPERTY_RULE, connectionId);
            CaptureEvent constraintEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_CONSTRAINTS"), constraint.getName());
            context.getAudience().fireListeners(constraintEvent);
            constraint = (MdConstraint) getStorer().storeObject(constraint);
            constraintEvent.setEventId(4);
            context.getAudience().fireListeners(constraintEvent);

            MdConstraintDetail constraintDetail = new MdConstraintDetail(constraint.getKey(), 1);
            // Same column search as captureColumnLevelCheckConstraint: the last column with a
            // matching order wins, or null.
            CloseableIterator it = persistenceUtility.getColumnsForTableId((DBObjectId) context
                    .getContextVariable("TABLEID"));
            DBObjectId id = null;
            while (it.hasNext()) {
              MdColumn thisColumn = (MdColumn) it.next();
              if (thisColumn.getColumnOrder().intValue() == columnOrder)
                id = thisColumn.getKey();
            }
            constraintDetail.setColumnId(id);
            constraintDetail.setConstraintText(ruleText);

            CaptureEvent constraintDetailEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_CONSTRAINT_DETAILS"), constraint.getName());
            context.getAudience().fireListeners(constraintDetailEvent);
            constraintDetail = (MdConstraintDetail) getStorer().storeObject(constraintDetail);
            constraintDetailEvent.setEventId(4);
            context.getAudience().fireListeners(constraintDetailEvent);

          }
          finally {
            CloseableResultSet.close(pstm2, rs2);
          }
        }
      }
    }
    finally {
      CloseableResultSet.close(pstm, rs);
    }
  }

  /**
   * Capture a MigrationView object using the supplied parent schema context
   * 
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           on DB errors
   */
  protected void captureView(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException, CaptureException {
    PreparedStatement bodyStatement = null;
    PreparedStatement listStatement = null;
    ResultSet bodyResultSet = null;
    ResultSet listResultSet = null;
    String viewName = null;
    PrepareClobHelper clobHelper = null;

    try {
      String database = getDatabase(context);

      // The type-2 filter clause is appended only to the outer list query.
      String objectNamesClause = "";
      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_VIEWS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.47") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        objectNamesClause = " AND a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }
      String captureViewOuterString = captureViewOuterString(database) + objectNamesClause;
      String captureViewInnerString = captureViewInnerString(database);

      listStatement = getRepositoryConnection().prepareStatement(captureViewOuterString);

      String schemaName = (String) context.getContextVariable("SCHEMA");
      if (!m_online) {
        listStatement.setString(1, database);
        listStatement.setString(2, schemaName);
      }
      else {
        listStatement.setString(1, schemaName);
      }

      listResultSet = listStatement.executeQuery();

      while (listResultSet.next()) {

        int id = listResultSet.getInt(1);
        String name = listResultSet.getString(2);
        if (filter != null && filter.getFilterType() == 1 && !filterObjectNames.contains(name))
          continue;
        // Prepared anew for each view and closed at the end of that view's iteration.
        bodyStatement = getRepositoryConnection().prepareStatement(captureViewInnerString);
        if (!m_online) {
          bodyStatement.setString(1, database);
          bodyStatement.setInt(2, id);
        }
        else {
          bodyStatement.setInt(1, id);
        }
        bodyResultSet = bodyStatement.executeQuery();

        viewName = null;
        clobHelper = new PrepareClobHelper();
        boolean haveData = false;
        // Text pieces are appended in row order; a piece that cannot be read adds an empty string.
        // The view name is taken from the last row.
        while (bodyResultSet.next()) {
          haveData = true;
          viewName = bodyResultSet.getString(1);
          String line = null;
          try {
            line = bodyResultSet.getString(3);
          }
          catch (Exception e) {
            line = "";
          }
          clobHelper.append(line);
        }
        // A view whose inner query returns no rows is not stored.
        if (haveData) {
          MdView view = new MdView((DBObjectId) context.getContextVariable("SCHEMAID"),
                  SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
          view.setViewName(viewName);
          ClobHelper helper = clobHelper.getClobHelper();
          // Empty source text is replaced by DDL_NOT_ACCESSIBLE, so every stored view has some
          // native SQL.
          if (helper == null || helper.getLength() == 0) {
            clobHelper = new PrepareClobHelper();
            clobHelper.append(DDL_NOT_ACCESSIBLE);
            helper = clobHelper.getClobHelper();
          }
          view.setNativeSql(helper);

          PreparedStatement stmt2 = null;
          ResultSet rs2 = null;
          try {
            // The comment lookup uses the view id and 0; a SQLException is logged and the view is
            // stored without a comment.
            String comments = captureCommentsString();
            stmt2 = getRepositoryConnection().prepareStatement(comments);
            stmt2.setInt(1, id);
            stmt2.setInt(2, 0);
            rs2 = stmt2.executeQuery();
            if (rs2.next()) {
              view.setComments(rs2.getString(1));
            }
          }
          catch (SQLException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                    SQLServerMessages.getString("SQLServer7AbstractCapturer.11"), e);
          }
          finally {
            CloseableResultSet.close(stmt2, rs2);
          }

          CaptureEvent viewEvent = new CaptureEvent(3, MigrationAddinArb
                  .getString("MD_VIEWS"), viewName);
          context.getAudience().fireListeners(viewEvent);
          view = (MdView) getStorer().storeObject(view);
          viewEvent.setEventId(4);
          context.getAudience().fireListeners(viewEvent);
        }
        // The helper is closed after each view; the finally block closes it again for the last
        // view, or after an exception.
        if (clobHelper != null) {
          clobHelper.close();
        }
        CloseableResultSet.close(bodyStatement, bodyResultSet);
      }
      CloseableResultSet.close(listStatement, listResultSet);
    }
    catch (IOException e) {
      // IOException from building the CLOB is wrapped, which stops the view capture for this
      // schema.
      throw new CaptureException(e);
    }
    finally {
      CloseableResultSet.close(bodyStatement, bodyResultSet);
      CloseableResultSet.close(listStatement, listResultSet);
      if (clobHelper != null) {
        try {
          clobHelper.close();
        }
        catch (Exception e) {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages.getString("SQLServer7AbstractCapturer.11"), e);
        }
      }
    }

  }

  /**
   * Capture a MigrationStoredProgram object using the supplied parent schema
   * context
   * 
   * @param context
   *          the capture context
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           on DB errors
   */
  protected void captureStoredProgram(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException, CaptureException {
    PreparedStatement bodyStatement = null;
    PreparedStatement listStatement = null;
    ResultSet bodyResultSet = null;
    ResultSet listResultSet = null;
    String prgmName = null;
    String prgmType = "";
    PrepareClobHelper clobHelper = null;

    try {
      String database = getDatabase(context);

      // The same clause is appended to the list query and handed to the body query builder.
      String whereClause = "";
      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_STORED_PROGRAMS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.52") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        whereClause = " AND a.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }
      String captureStoredProgramOuterString = captureStoredProgramOuterString(database) + whereClause;

      String schemaName = (String) context.getContextVariable("SCHEMA");

      listStatement = getRepositoryConnection().prepareStatement(captureStoredProgramOuterString);
      if (!m_online) {
        listStatement.setString(1, database);
        listStatement.setString(2, schemaName);
      }
      else {
        listStatement.setString(1, schemaName);
      }

      listResultSet = listStatement.executeQuery();

      while (listResultSet.next()) {
        // Type-1 filtering compares the exact name from column 1 of the list query.
        if (filter != null && filter.getFilterType() == 1
                && !filterObjectNames.contains(listResultSet.getString(1))) {
          continue;
        }

        int prgmId = listResultSet.getInt(2);

        String captureStoredProgramInnerString = captureStoredProgramInnerString(database, whereClause);
        bodyStatement = getRepositoryConnection().prepareStatement(captureStoredProgramInnerString);
        if (!m_online) {
          bodyStatement.setString(1, database);
          bodyStatement.setInt(2, prgmId);
        }
        else {
          bodyStatement.setInt(1, prgmId);
        }
        bodyResultSet = bodyStatement.executeQuery();

        // Reset for each program, so a program with no body rows is skipped instead of inheriting
        // earlier values.
        prgmName = "";
        prgmType = "";
        boolean haveData = false;
        clobHelper = new PrepareClobHelper();
        while (bodyResultSet.next()) {
          prgmName = bodyResultSet.getString(1);
          String line = null;
          try {
            line = bodyResultSet.getString(4);
          }
          catch (Exception e) {
            line = "";
          }
          clobHelper.append(line);
          // The type code is taken from the last row read.
          prgmType = bodyResultSet.getString(5);
          haveData = true;
        }
        if (haveData) {
          ClobHelper helper = clobHelper.getClobHelper();
          if (helper == null || helper.getLength() == 0) {
            clobHelper = new PrepareClobHelper();
            clobHelper.append(DDL_NOT_ACCESSIBLE);
            helper = clobHelper.getClobHelper();
          }
          MdStoredProgram prgm = new MdStoredProgram((DBObjectId) context.getContextVariable("SCHEMAID"),
                  SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
          prgm.setName(prgmName);
          prgm.setNativeSql(helper);
          String prgmTypeProperty = prgmType;
          // "P" (trimmed) becomes PROCEDURE; "FN", "TF" and "IF" become FUNCTION with scalar,
          // table or inlined-table subtypes. Any other code becomes PROCEDURE, and the raw code is
          // kept as the property.
          if (prgmType.trim().equals("P")) {
            prgmTypeProperty = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_PROCEDURE;
            prgmType = "PROCEDURE";
          }
          else if (prgmType.equals("FN")) {
            prgmTypeProperty = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_SCALAR_FUNCTION;
            prgmType = "FUNCTION";
          }
          else if (prgmType.equals("TF")) {
            prgmTypeProperty = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_TABLE_FUNCTION;
            prgmType = "FUNCTION";
          }
          else if (prgmType.equals("IF")) {
            prgmTypeProperty = SQLServerConsts.TSQL_LANGUAGE_SUBTYPE_INLINED_TABLE_FUNCTION;
            prgmType = "FUNCTION";
          }
          else
            prgmType = "PROCEDURE";

          // The subtype or raw code is recorded as the type property, keyed by CONNECTIONID.
          prgm.addProperty(SQLServerConsts.ADDITIONAL_PROPERTY_TYPE, prgmTypeProperty, (DBObjectId) context.getContextVariable("CONNECTIONID"));
          prgm.setProgramtype(prgmType);

          PreparedStatement stmt2 = null;
          ResultSet rs2 = null;
          try {
            String comments = captureCommentsString();
            stmt2 = getRepositoryConnection().prepareStatement(comments);
            // The comment lookup uses the program id and 0; a failure is logged under a message of
            // its own and does not stop the store.
            stmt2.setInt(1, prgmId);
            stmt2.setInt(2, 0);
            rs2 = stmt2.executeQuery();
            if (rs2.next()) {
              prgm.setComments(rs2.getString(1));
            }
          }
          catch (SQLException e) {
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                    SQLServerMessages.getString("SQLServer7AbstractCapturer.61"), e);
          }
          finally {
            CloseableResultSet.close(stmt2, rs2);
          }

          CaptureEvent prgmEvent = new CaptureEvent(3, MigrationAddinArb
                  .getString("MD_STORED_PROGRAMS"), prgmName);
          context.getAudience().fireListeners(prgmEvent);
          prgm = (MdStoredProgram) getStorer().storeObject(prgm);
          prgmEvent.setEventId(4);
          context.getAudience().fireListeners(prgmEvent);
        }
        if (clobHelper != null) {
          clobHelper.close();
        }
        CloseableResultSet.close(bodyStatement, bodyResultSet);
      }
      CloseableResultSet.close(listStatement, listResultSet);
    }
    catch (IOException e) {
      // IOException from the CLOB helper is wrapped in CaptureException.
      throw new CaptureException(e);
    }
    finally {
      CloseableResultSet.close(bodyStatement, bodyResultSet);
      CloseableResultSet.close(listStatement, listResultSet);
      if (clobHelper != null) {
        try {
          clobHelper.close();
        }
        catch (Exception e) {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages.getString("SQLServer7AbstractCapturer.61"), e);
        }
      }
    }

  }

  /**
   * Capture a MigrationTrigger object using the supplied parent table or view
   * context
   * 
   * @param context
   *          the capture context
   * @throws SQLException
   *           on DB errors
   */
  protected void captureTriggers(final CaptureContext context) throws SQLException, PersistenceException, CaptureException {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    PrepareClobHelper clobHelper = null;

    String bindingContext = (String) context.getContextVariable("PER_CONTEXT");
    boolean firstLine = true;
    MdTrigger trigger = null;
    String flavour;
    DBObjectId parentId;
    String parentName;
    // Exactly "MD_TABLES" selects a table parent with flavour "T"; any other value selects a view
    // parent with flavour "V".
    if (bindingContext.equals("MD_TABLES")) {
      flavour = "T";
      parentId = (DBObjectId) context.getContextVariable("TABLEID");
      parentName = (String) context.getContextVariable("TABLE");
    }
    else {
      flavour = "V";
      parentId = (DBObjectId) context.getContextVariable("VIEWID");
      parentName = (String) context.getContextVariable("VIEW");
    }

    try {
      String database = getDatabase(context);

      String captureTriggerString = captureTriggersString(database);

      statement = getRepositoryConnection().prepareStatement(captureTriggerString);

      String schemaName = (String) context.getContextVariable("SCHEMA");

      if (!m_online) {
        statement.setString(1, database);
        statement.setString(2, schemaName);
        // Offline binds database, schema and parent name; online binds schema and parent name.
        statement.setString(3, parentName);
      }
      else {
        statement.setString(1, schemaName);
        statement.setString(2, parentName);
      }

      resultSet = statement.executeQuery();
      String lastTriggerName = "";
      while (resultSet.next()) {
        // A change of name stores the trigger collected so far and starts a new one. For example,
        // rows A, A, B store A when the first B row arrives, and B after the loop.
        if (firstLine || !lastTriggerName.equals(resultSet.getString(1))) {
          if (!firstLine) {
            trigger.setTriggerName(lastTriggerName);

            ClobHelper helper = clobHelper.getClobHelper();
            if (helper == null || helper.getLength() == 0) {
              clobHelper = new PrepareClobHelper();
              clobHelper.append(DDL_NOT_ACCESSIBLE);
              helper = clobHelper.getClobHelper();
            }
            trigger.setNativeSql(helper);
            CaptureEvent triggerEvent = new CaptureEvent(3, MigrationAddinArb
                    .getString("MD_TRIGGERS"), lastTriggerName);
            context.getAudience().fireListeners(triggerEvent);
            trigger = (MdTrigger) getStorer().storeObject(trigger);
            triggerEvent.setEventId(4);
            context.getAudience().fireListeners(triggerEvent);
          }
          // The previous helper is closed before a fresh one starts collecting the next trigger's
          // text.
          if (clobHelper != null) {
            clobHelper.close();
          }
          clobHelper = new PrepareClobHelper();
          lastTriggerName = resultSet.getString(1);
          firstLine = false;

          trigger = new MdTrigger(parentId, flavour, SQLServer7AbstractCapturer.MY_LANGUAGE_ID);
        }
        String line = "";
        try {
          // A piece that cannot be read is added as an empty string, so the text keeps its
          // remaining pieces.
          line = resultSet.getString(4);
        }
        catch (Exception e) {
          line = "";
        }
        clobHelper.append(line);
      }
      // Stores the last trigger, which no name change followed; trigger stays null only when the
      // query returned no rows.
      if (trigger != null) {
        trigger.setTriggerName(lastTriggerName);
        ClobHelper helper = clobHelper.getClobHelper();
        if (helper == null || helper.getLength() == 0) {
          clobHelper = new PrepareClobHelper();
          clobHelper.append(DDL_NOT_ACCESSIBLE);
          helper = clobHelper.getClobHelper();
        }
        trigger.setNativeSql(helper);
        CaptureEvent triggerEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_TRIGGERS"), lastTriggerName);
        context.getAudience().fireListeners(triggerEvent);
        trigger = (MdTrigger) getStorer().storeObject(trigger);
        triggerEvent.setEventId(4);
        context.getAudience().fireListeners(triggerEvent);
      }
    }
    catch (IOException e) {
      throw new CaptureException(e);
    }
    finally {
      CloseableResultSet.close(statement, resultSet);
      if (clobHelper != null) {
        try {
          clobHelper.close();
        }
        catch (Exception e) {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages.getString("SQLServer7AbstractCapturer.65"), e);
        }
      }
    }

  }

  /**
   * Capture the roles associated with a catalog and link up associated users
   * 
   * @param context
   *          The capture context containing catalog information
   * @param filter
   *          optional filter, may be null
   * @throws SQLException
   *           On DB errors
   */
  protected void captureRoles(final CaptureContext context, final MigrationObjectFilter filter) throws SQLException, PersistenceException, CaptureException {
    PersistenceUtility persistenceUtility = getStorer().getPersistenceUtility();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    PrepareClobHelper clobHelper = null;
    // Each stored role is added after its own privilege capture, so that call sees only the roles
    // stored before it.
    ArrayList previouslystoredgroups = new ArrayList();
    try {
      String sql = captureRolesString(getDatabase(context));

      HashSet filterObjectNames = null;
      if (filter != null && !filter.getObjectType().equals("MD_GROUPS"))
        throw new IllegalArgumentException(SQLServerMessages.getString("SQLServer7AbstractCapturer.66") + filter.getObjectType());
      if (filter != null && filter.getFilterType() == 2)
        sql += " and b.name " + filter.getWhereClause();
      if (filter != null && filter.getFilterType() == 1) {
        filterObjectNames = new HashSet();
        String[] objectNames = filter.getObjectNames();
        for (String objectName : objectNames) {
          filterObjectNames.add(objectName);
        }
      }

      pstmt = getRepositoryConnection().prepareStatement(sql);
      if (!m_online) {
        pstmt.setString(1, getDatabase(context));
      }
      rs = pstmt.executeQuery();
      while (rs.next()) {
        String roleName = rs.getString(1);
        // Type-1 filtering uses the role name; a type-2 clause has already been appended to the
        // query.
        if (filterObjectNames != null && !filterObjectNames.contains(roleName))
          continue;
        String roleSchema = rs.getString(2);
        DBObjectId schemaid;
        try {
          schemaid = persistenceUtility.getIdForSchema((DBObjectId) context.getContextVariable("CATALOGID"),
                  roleSchema);
          // A role whose owner is not a stored schema falls back to the stored "dbo" schema. The
          // role is skipped if that is missing too, or if the lookup throws.
          if (schemaid == null) { // fall back to dbo
            roleSchema = "dbo";
            schemaid = persistenceUtility.getIdForSchema((DBObjectId) context
                    .getContextVariable("CATALOGID"), roleSchema);
            if (schemaid == null)
              continue; // skip group not in schema we're capturing.
          }
        }
        catch (PersistenceException e) {
          continue;
        }
        clobHelper = new PrepareClobHelper();
        // The native SQL is built from the names, e.g. role "reporting" owned by "dbo" gives
        // "sp_addrole reporting, dbo".
        clobHelper.append("sp_addrole " + roleName + ", " + roleSchema);

        MdGroup group = new MdGroup(schemaid);
        group.setGroupFlag("R");
        group.setGroupName(roleName);
        group.setNativeSql(clobHelper.getClobHelper());
        CaptureEvent groupEvent = new CaptureEvent(3, MigrationAddinArb
                .getString("MD_GROUP"), roleName);
        context.getAudience().fireListeners(groupEvent);
        MdGroup storedgroup = (MdGroup) getStorer().storeObject(group);
        groupEvent.setEventId(4);
        // The event id is switched to 4 before this call, but the event fires only after the
        // privileges have been captured.
        capturePrivileges(getRepositoryConnection(), getStorer(), context, previouslystoredgroups, storedgroup, null);
        previouslystoredgroups.add(storedgroup);
        context.getAudience().fireListeners(groupEvent);
        // Closed per role; the finally block covers a role interrupted by an exception.
        clobHelper.close();
      }

      // Role membership is captured only after all roles are stored.
      captureRoleMembership(getRepositoryConnection(), getStorer(), context, previouslystoredgroups);

      // Capture the privileges of every user of every schema in this catalog.
      CloseableIterator schemas = persistenceUtility.getSchemasforCatalogId((DBObjectId) context
              .getContextVariable("CATALOGID"));
      // Every user stored under every schema of this catalog gets its privileges captured, with a
      // null group and the full role list.
      while (schemas.hasNext()) {
        MdSchema schema = (MdSchema) schemas.next();
        CloseableIterator users = persistenceUtility.getUsersforSchemaId(schema.getKey());
        while (users.hasNext()) {
          MdUser user = (MdUser) users.next();
          capturePrivileges(getRepositoryConnection(), getStorer(), context, previouslystoredgroups, null, user);
        }
      }
    }
    catch (IOException e) {
      throw new CaptureException(e);
    }
    finally {
      CloseableResultSet.close(pstmt, rs);
      if (clobHelper != null) {
        try {
          clobHelper.close();
        }
        catch (Exception e) {
          MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
                  SQLServerMessages.getString("SQLServer7AbstractCapturer.71"), e);
        }
      }
    }
  }

  /*
   * Looks up the name of a column from its column id.
   */
  protected String getColumnName(final String db, final String schema, final String table, final int columnId) throws SQLException, CaptureException {
    PreparedStatement pstmt = null;
    String sqlServerColumnNameString = getColumnNameString(db);
    ResultSet rs = null;
    try {
      pstmt = getRepositoryConnection().prepareStatement(sqlServerColumnNameString);
      if (!m_online) {
        pstmt.setString(1, db);
        pstmt.setString(2, schema);
        pstmt.setString(3, table);
        pstmt.setInt(4, columnId);
      }
      else {
        pstmt.setString(1, schema);
        pstmt.setString(2, table);
        pstmt.setInt(3, columnId);
      }
      rs = pstmt.executeQuery();
      if (rs.next()) {
        return rs.getString(1);
      }
      throw new CaptureException(new Exception(SQLServerMessages.getString("SQLServer7AbstractCapturer.72") + table));
    }
    finally {
      CloseableResultSet.close(pstmt, rs);
    }
  }

  /**
   * Get current database from current Catalog context in the
   * CATALOG context variable.
   * 
   * @param context
   *          The current MigrationContext
   * @return The name of the current SQL server database
   * @throws SQLException
   */
  protected String getDatabase(final MigrationContext context) throws SQLException {
    MdCatalog catalog = (MdCatalog) context.getContextVariable("CATALOG");
    return catalog.getCatalogName();
  }

  /**
   * Always returns null in this class.
   */
  public String getModelName() throws CaptureException {
    return null;
  }

  /**
   * @return a fixed source URL
   * @throws CaptureException
   */
  public String getSourceURL() throws CaptureException {
    // A fixed path that does not depend on the connection or the database being captured.
    return "/tmp/sqlserver7";
  }

  /**
   * Must be called before any capture, since each method stores through this object and obtains
   * its PersistenceUtility from it.
   */
  public void setStorer(final MigrationStorer storer) {
    m_storer = storer;
  }

  public MigrationStorer getStorer() {
    return m_storer;
  }

  public Connection getRepositoryConnection() {
    return m_repositoryConnection;
  }

  /**
   * Must be set before any capture; every query in this class is prepared on this connection.
   */
  public void setRepositoryConnection(final Connection conn) {
    this.m_repositoryConnection = conn;
  }

}
