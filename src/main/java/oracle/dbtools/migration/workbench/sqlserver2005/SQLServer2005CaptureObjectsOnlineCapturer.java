/*
 * Builds the catalog-view SQL that the inherited capture logic runs against a live SQL Server 2005
 * database, and holds the storer and repository connection that capture results go to. Each
 * query-string method returns SQL for one kind of object, and most qualify every sys view with the
 * bracketed database name so one connection can read any database. Some queries take values by
 * string concatenation and others leave ? placeholders, whose order differs between methods.
 * Privilege and role-membership capture are delegated to
 * SQLServer2005OnlineCapturerPrivilegeExtra, passing the m_online flag that the constructor sets
 * to true.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Online capturer for SQL Server 2005 databases. Supplies the SQL strings
 * used to read the catalog views of the database being captured.
 */
public class SQLServer2005CaptureObjectsOnlineCapturer extends
		SQLServer2005AbstractCapturer {

  /**
   * The capture queries for SQL Server 2005
   */
  private static SQLServer2005CaptureQueries s_captureQueries;
 
  @Override
  protected String andExistsTablesOrProcedures(){
	  // The {0} here is left for a caller to fill in: getSchemasString appends this text before
	  // calling MessageFormat.format, so the database name is substituted into it there as well.
	  return " and exists (select 1 from [{0}].sys.objects o where o.schema_id = s.schema_id) " ;
  }
	
  @Override
  protected String getDatabasesString() {	
	return "select d.name from master.sys.databases d where 1=1";
  }	  
  
  @Override
  protected String getSchemasString(String databaseName) {	  
	// MessageFormat turns each doubled quote into one literal quote, so the SQL compares against
	// 'INFORMATION_SCHEMA' and 'sys'; schemas with an id of 16384 or more are also excluded, as
	// are schemas that hold no objects.
	return MessageFormat.format("select s.name from [{0}].sys.schemas s where s.schema_id<16384  and s.name!=''INFORMATION_SCHEMA'' and s.name!=''sys'' "+ andExistsTablesOrProcedures(), databaseName);
 }
  
  @Override
  protected String getSchemaOwnerString(String databaseName) {
	  return "select SCHEMA_OWNER from [" + databaseName + "].INFORMATION_SCHEMA.SCHEMATA " + " where SCHEMA_NAME=? ";
  }
   
  @Override
  protected String getSchemaString(String databaseName) {
	  // Maps database users of type U or S whose default schema is the bound name to their server
	  // login by sid, with one special pairing: database user dbo is also matched to login sa.
	  return    "select d.name, s.name from [" + databaseName + "].sys.database_principals " + " d,  [" + databaseName + "].sys.server_principals s where " +
              " ((s.sid = d.sid )OR(d.name='dbo' and s.name='sa')) and d.default_schema_name= ? "+"and (d.type='U' or d.type='S')";
  }
		  
  @Override
  protected String getTablesString(String databaseName) {
	  // The single placeholder is the schema name; each row gives a table name and the object_id
	  // that later column, index and identity queries take.
	  return  "Select a.name, a.object_id from [" + databaseName +  "].sys.tables a, [" + databaseName + "].sys.schemas b where b.name = ? " + 
               "and a.schema_id = b.schema_id";
  }
  
  @Override
  protected String getColumnsString(String databaseName, int objectId) {
	  // The constant 'dummy' keeps later result columns at fixed positions, and UPPER(a.name) is
	  // selected because SQL Server requires ORDER BY items to appear in the select list when
	  // DISTINCT is used.
	  return  "select DISTINCT a.name, 'dummy',  c.name, c.column_id, d.name,  c.max_length, c.precision, c.scale, c.is_nullable,  c.user_type_id, c.system_type_id, c.default_object_id,  UPPER(a.name) from [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.columns c, " + 	            
              " [" + databaseName + "].sys.types d" + 
              " where a.\"TYPE\"='U' " + 
              " and a.object_id = " + objectId +
              " and a.object_id = c.object_id " +
              " and d.user_type_id = c.user_type_id " + 
              " order by UPPER(a.name), c.column_id ";
  }  
  
  @Override
  protected String getIdentityString(String databaseName, int objectId, int columnId) {
	  // Identity seed, increment and last value are stored as sql_variant, so each is cast to
	  // bigint to be read as a number; last_value is NULL while no row has been inserted.
	  return "select cast(seed_value as bigint), cast(increment_value as bigint),  cast(last_value as bigint) from [" + databaseName + "].sys.identity_columns i where i.object_id=" + objectId + " and i.column_id=" + columnId;
  }
  
  @Override
  protected String getBaseTypeString(String databaseName, int systemTypeId) {
	  // Ordering by user_type_id puts the lowest id first, which for a built-in type is the row
	  // whose user_type_id equals its system_type_id.
	  return " SELECT a.name  FROM [" + databaseName + "].sys.types a " + " WHERE a.system_type_id = " + systemTypeId + " ORDER BY a.user_type_id ";
  }
  @Override		  
  protected String getColumnDefaultString(String databaseName, int objectId) {
	  // The id is looked up both as a default constraint and as a module, so either kind of
	  // default object yields its definition text; UNION also removes duplicate rows.
	  return "SELECT a.definition  FROM [" + databaseName +  "].sys.default_constraints a " +
	              " WHERE a.object_id = " + objectId +
	              " UNION SELECT a.definition " +
	              " FROM [" + databaseName + "].sys.sql_modules a " +
	              " WHERE a.object_id = " + objectId; 
  }

  
  @Override
  protected String getCaptureIndexString(String databaseName) {
	  // The first placeholder is the schema name and the second the table name; primary-key
	  // indexes are excluded here because captureUniqueAndPrimaryKeysString reads them.
	  return " SELECT i.object_id, i.index_id, i.name, " +  
              " i.is_unique, o.name, o.object_id " + 
              " FROM  [" + databaseName + "].sys.indexes i, [" + databaseName + "].sys.objects o " + 
              " WHERE " + getXTypeWhereInIndex() +  " AND " + 
              "  o.object_id = i.object_id        " +  
              " AND " + getForCaptureIndex() +
              " AND   o.schema_id=schema_id(?) AND o.name = ? and i.is_primary_key = 0 ";
  }
    
  @Override  
  protected String getIndexString(String databaseName, int objectId, int indexId) {
	  // Returns one row per key column, with its position in the index and whether it sorts
	  // descending.
	  return " SELECT a.index_column_id, b.name, a.is_descending_key  FROM [" + databaseName + "].sys.index_columns a " +  
              ", [" + databaseName + "].sys.columns b " + 
              " WHERE a.object_id = " + objectId +
              " AND b.object_id = a.object_id " + 
              " AND b.column_id = a.column_id " +
              " AND a.index_id = " + indexId;
  }
  
  @Override
  protected String captureUniqueAndPrimaryKeysString(String databaseName) {
      // Constraints are joined to their indexes by name, and unlike most queries here the first
      // placeholder is the table name and the second the schema name; ordering by constraint id
      // then column id keeps each key's columns grouped together.
      return " SELECT a.name, a2.name,  a.object_id, c.index_column_id, d.name, c.object_id, b.index_id , a.type  /*, a.status */ " +
              " FROM [" + databaseName + "].sys.objects a2, [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.indexes b, [" + databaseName + "].sys.index_columns c, [" + databaseName + "].sys.columns d, [" + databaseName + "].sys.objects e " +
              " WHERE (a.type='PK' OR a.type='UQ') AND a2.object_id = a.parent_object_id " +              
              " AND a.name=b.name and a2.name = ? " +
              " and e.schema_id = schema_id(?) AND c.object_id = b.object_id AND c.index_id = b.index_id "+
              " and  b.object_id=a.parent_object_id " +              
              " AND d.object_id = c.object_id  AND d.column_id = c.column_id AND e.object_id = a.object_id " +
              " AND " + getXTypeWhere() + 
              " ORDER BY a.object_id, c.column_id";
  }
  
  
  @Override
  protected String captureForeignKeysString(String databaseName) {
      // The leading use statement switches the session to the target database, so schema_name()
      // resolves schema ids in that database rather than in the connection's default one; the
      // placeholders are the referencing table's schema, then its name.
      return "use [" + databaseName + "] " +
              "select fk.name, fkc.constraint_object_id, lc.name, " +
              " schema_name(rt.schema_id), rt.name, rc.name, fkc.constraint_column_id from [" + databaseName + "].sys.foreign_keys fk, " +
     		  "[" + databaseName + "].sys.foreign_key_columns fkc, [" + databaseName + "].sys.columns lc, [" + databaseName + "].sys.columns rc, [" + databaseName + "].sys.tables rt, [" + databaseName + "].sys.tables lt " +
              "where fk.object_id = fkc.constraint_object_id and lc.object_id = fkc.parent_object_id and " +
              "lc.column_id = fkc.parent_column_id and rc.object_id = fkc.referenced_object_id and " +
              "rc.column_id = fkc.referenced_column_id and fkc.referenced_object_id = rt.object_id and " +
              "rt.type = 'U' and fkc.parent_object_id = lt.object_id and schema_name(lt.schema_id)=? and " +
              "lt.name=? order by fkc.constraint_object_id, fkc.constraint_column_id ";
  }
  
  @Override
  protected String captureTableLevelCheckConstraintString(String databaseName) {
	  // A parent_column_id of 0 marks a check constraint declared on the table rather than on one
	  // column; placeholders are table name then schema name.
	  return "use [" + databaseName + "] " +
	         "SELECT a.name, d.definition, d.object_id " +
              "FROM [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.objects a2, [" + databaseName + "].sys.objects c, [" + databaseName + "].sys.check_constraints d " +
              " WHERE a.type='C' " +
              " AND a.object_id = c.object_id  " + 
              " AND d.object_id = a.object_id " + 
              " AND d.parent_column_id = 0 AND a.parent_object_id = a2.object_id and a2.name= ? " +
              " AND c.schema_id = schema_id(?) ";
  }
  
  @Override
  protected String captureColumnLevelCheckConstraintString(String databaseName) {
      // The reverse of the table-level query: a non-zero parent_column_id ties the constraint to a
      // column, whose name is joined in from sys.columns.
      return "use [" + databaseName + "] SELECT a.name, 1 , " +
              " d.parent_column_id, d.definition, d.object_id, " +
              " s.name FROM [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.objects a2, [" + databaseName + "].sys.objects c, [" + databaseName + "].sys.check_constraints d "  +
              " , [" + databaseName + "].sys.columns s " + 
              " WHERE a.type='C' " + 
              " AND a.object_id = c.object_id  " +
              " AND d.object_id = a.object_id " +
              " AND d.parent_column_id <> 0 AND " +
              " a.parent_object_id = a2.object_id and a2.name= ? " +
              " AND c.schema_id = schema_id(?) and a2.object_id = s.object_id and " +
              " d.parent_column_id = s.column_id ";
  }
  
  @Override
  protected String captureRulesString(String databaseName) {
	  // Lists only columns bound to a rule (rule_object_id above zero); the column name is
	  // selected twice so the row keeps the positions its reader expects, and the rule id feeds
	  // captureRulesTextString.
	  return " SELECT DISTINCT a.name,  b.name, b.name, b.rule_object_id  FROM [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.columns b, [" + databaseName + "].sys.objects c" +
              " WHERE a.name = ? AND c.schema_id = schema_id(?) " +
              " AND a.type = 'U' " +
              " AND b.object_id = a.object_id " +
              " AND c.object_id = a.object_id " +
              " AND b.rule_object_id >  0 ";
  }
              
  @Override
  protected String captureRulesTextString(String databaseName) {
      // The placeholder is a rule's object id as returned by captureRulesString.
      return " SELECT definition FROM [" + databaseName + "].sys.sql_modules " + 
              " WHERE object_id = ? ";
  }
  
  @Override
  protected String captureViewOuterString(String databaseName) {
      // Outer half of a two-step capture: it lists view ids in one schema, and
      // captureViewInnerString is then run once per id to fetch the definition; is_ms_shipped=0
      // skips objects shipped with SQL Server.
      return "use [" + databaseName + "] SELECT a.object_id, a.name " + 
              " FROM [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.objects b " +   
              " WHERE a.type='V' " +
              " AND a.object_id = b.object_id " +
              " and b.schema_id=schema_id(?) and a.is_ms_shipped=0 ";
      
  }
  
  @Override
  protected String captureViewInnerString(String databaseName) {
      // The single placeholder is a view id from captureViewOuterString.
      return "SELECT DISTINCT a.name, 1, b.definition  FROM [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.sql_modules b, [" + databaseName + "].sys.objects c " +
              " WHERE a.type='V' AND a.object_id = b.object_id AND a.object_id = ? " + 
              " AND a.object_id = c.object_id " +     
              " AND a.object_id = b.object_id and a.is_ms_shipped=0  ";
      
  }

  @Override
  protected String captureStoredProgramOuterString(String databaseName) {
      // Same outer/inner pattern as views, with the object-type filter supplied by
      // getWhereForStoredPrograms so both halves select the same kinds of object.
      return " use [" + databaseName + "] SELECT  a.object_id, a.name " +      
              " FROM   [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.objects b  " +
              " WHERE  " + getWhereForStoredPrograms() +
              " AND a.object_id = b.object_id  " + 
              " AND a.is_ms_shipped=0 " +
              " AND b.schema_id = schema_id(?)";
              
  }
  
  @Override
  protected String captureStoredProgramInnerString(String databaseName, String extraCondition) {
      // extraCondition is appended verbatim after the id placeholder, so it must start with its
      // own leading space and AND, or be empty.
      return      " SELECT a.name, a.object_id, 1, b.definition, a.type   FROM   [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.sql_modules b, [" + databaseName + "].sys.objects c  " +
              " WHERE  " + getWhereForStoredPrograms() +
              " AND a.object_id = b.object_id  " +
              " AND a.object_id = c.object_id  " +
              " AND a.is_ms_shipped=0 " +
              " AND a.object_id = ? " +
              extraCondition;          
  }

  @Override
  protected String captureTriggersString(String databaseName) {
	     // Placeholders are schema name then table name; triggers are matched to the table through
	     // parent_object_id and returned in object-id order.
	     return " SELECT a.name, a.object_id, 1, b.definition  FROM   [" + databaseName + "].sys.objects a, [" + databaseName + "].sys.sql_modules b, [" + databaseName + "].sys.objects c, " +
	              "[" + databaseName + "].sys.objects d " +
	              " WHERE  a.type = 'TR' " +
	              " AND a.object_id = b.object_id  " +
	              " AND d.object_id = c.object_id  " + 
	              " AND a.is_ms_shipped=0 " +
	              " AND c.schema_id = schema_id(?) " +
	              " AND d.name = ? " + 
	              " AND a.parent_object_id=d.object_id " +
	              " order by a.object_id ";
	 	  }
	  
	  @Override
	  protected String captureRolesString(String databaseName) {
		  // Pairs each database role with the default schema of the principal that owns it.
		  return    "select b.name, a.default_schema_name from [" + databaseName + "].sys.database_principals a, [" + databaseName + "].sys.database_principals b where b.type = 'R' "+
				   "and b.owning_principal_id=a.principal_id ";
	  }
  
  
    @Override
    protected void capturePrivileges(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> pendingPrivileges, MdGroup group, MdUser user)
             throws SQLException, PersistenceException {
              // The connection and storer arguments are not used; the repository connection and
              // storer held by this object are passed instead, along with m_online.
              new SQLServer2005OnlineCapturerPrivilegeExtra().capturePrivileges(getRepositoryConnection(), getStorer(), context, pendingPrivileges, group, user, m_online);
        }
    
    @Override
    protected void captureRoleMembership(Connection connection, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> pendingRoles) throws SQLException, PersistenceException {
        // As in capturePrivileges, the connection argument is replaced by this object's repository
        // connection, while the storer argument is passed through.
        new SQLServer2005OnlineCapturerPrivilegeExtra().captureRoleMembership(getRepositoryConnection(), storer, context, pendingRoles, m_online);
    }

	@Override
	public String getModelName() throws CaptureException {
		// Returns null rather than a model name.
		return null;
	}

	/**
	 * Constructor, sets storer and repository connection variables for 
	 * later retrieval.
	 * 
	 * @param storer the storer to be used
	 * @param m_repositoryConnection the m_repositoryConnection to be used
	 */
	public SQLServer2005CaptureObjectsOnlineCapturer(
			MigrationStorer storer, Connection m_repositoryConnection) {
		// The superclass receives the storer and connection first; they are then stored again
		// through this class's own setter and field so the overridden getters return them.
		super(storer, m_repositoryConnection);
		// Marks this capturer as online; the flag is passed on to the privilege and
		// role-membership helpers.
		m_online = true;
		setStorer(storer);
		this.m_repositoryConnection=m_repositoryConnection;
	}

	@Override
	public String getSourceURL() throws CaptureException {
		// A fixed path is returned whatever database is being captured.
		return "/tmp/sqlserver2005";
	}

	@Override
	public void setStorer(MigrationStorer m_storer) {
		this.m_storer = m_storer;		
	}

	@Override
	public MigrationStorer getStorer() {
		return m_storer;
	}

	@Override
	public Connection getRepositoryConnection() {
		return m_repositoryConnection;
	}

	@Override
	public void setRepositoryConnection(Connection m_repositoryConnection) {
		this.m_repositoryConnection=m_repositoryConnection;
		
	}

	@Override
	protected String captureCommentsString() {
		// Unlike the other queries, sys.extended_properties is not qualified with a database name,
		// so it reads the connection's current database; major_id is the object id and minor_id
		// the column id, or 0 for the object itself.
		return "select value from sys.extended_properties where major_id=? and minor_id=?";
	}
}
