/*
 * Supplies the SQL text that an abstract SQL Server 2005 capturer runs to read objects back from
 * SS2K5_ repository tables instead of from a live server. Nearly every query binds the database
 * name to its first ? and joins SS2K5_DATABASES by name, then ties each other table to it through
 * db_id = database_id. Schema, table and object names go to later ? placeholders, while numeric
 * ids are concatenated into the text. The constructor marks the capturer offline and keeps the
 * storer and repository connection, which the privilege and role-membership methods hand to a
 * helper.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class SQLServer2005CaptureObjectsOfflineCapturer extends SQLServer2005AbstractCapturer{
	
	@SuppressWarnings("unused")
    private static SQLServer2005CaptureQueries s_captureQueries;

	@Override
	protected String andExistsTablesOrProcedures() {		
		// Appended to the end of getSchemasString, so it depends on that query's aliases s and d.
		// It keeps only schemas that have at least one SS2k5_objects row with the same schema_id
		// in the same database.
		return "and exists (select 1 from SS2k5_objects o where o.schema_id = s.schema_id and o.db_id = d.database_id) ";
	}

	@Override
	protected String getDatabasesString() {
		// Takes no parameters and lists names of databases that own at least one SS2K5_SCHEMAS
		// row. Besides the DATABASE_ID subquery, it also requires d.db_id to equal 1.
		return "select d.name from SS2K5_DATABASES d where d.db_id=1 and d.DATABASE_ID in "+ 
				 " (select distinct(s.db_id) from SS2K5_SCHEMAS s)";
	}	

	@Override
	protected String getSchemasString(String databaseName) {
		// The only bind value is the database name. Schemas with schema_id of 16384 or more,
		// INFORMATION_SCHEMA and sys are dropped, so a schema with id 16385 never reaches the
		// capture loop.
		return "select s.name from SS2K5_SCHEMAS s, SS2K5_DATABASES d where d.name = ? " +
				"and  s.schema_id<16384 and s.db_id = d.database_id  " +
				"and s.NAME!='INFORMATION_SCHEMA' and s.name!='sys' " + andExistsTablesOrProcedures();
	}

	@Override
	protected String getSchemaOwnerString(String databaseName) {
		// Binds the database name and then the schema name. It reads SS2K5_SCHEMATA, not the
		// SS2K5_SCHEMAS table that the other queries use.
		return "select s.SCHEMA_OWNER from SS2K5_SCHEMATA s, SS2K5_DATABASES d"+
				"  where d.name = ? and s.db_id = d.database_id and s.SCHEMA_NAME=? ";

	}	
	
	@Override
	protected String getSchemaString(String databaseName) {
		// Binds the database name and then a default schema name. Database and server principals
		// are paired by equal sid, or as the special pair dbo and sa, and only principals of type
		// U or S count.
		return	"select d.name, s.name from SS2K5_DATABASE_PRINCIPALS  d,  SS2K5_SERVER_PRINCIPALS s, SS2K5_DATABASES dd" +
				" where dd.name = ? and s.db_id = dd.database_id  and d.db_id = dd.database_id  " +
				"and ((s.sid = d.sid )OR(d.name='dbo' and s.name='sa')) and d.default_schema_name= ? and (d.type='U' or d.type='S')";
	}
	
	/**
	 * 	Tables
	 *	 ------
	 */
	@Override
	protected String getTablesString(String databaseName) {
		// Binds the database name and then the schema name. The returned object_id is the value
		// later concatenated into the column, identity and index queries.
		return	"Select a.name, a.object_id from SS2K5_TABLES a, SS2K5_SCHEMAS b, SS2K5_DATABASES d "+
				"where  d.name = ? and b.db_id = d.database_id and a.db_id = d.database_id " +
				"and b.name = ? and a.schema_id = b.schema_id ";
	}
	
	@Override
	protected String getColumnsString(String databaseName, int objectId) {
		// Only the database name is bound; objectId is spliced into the text. The literal 'dummy'
		// fills the second result position. UPPER(a.NAME) is selected because DISTINCT requires
		// ORDER BY columns to appear in the select list, and rows come back by upper-cased table
		// name and then column_id.
		return  "select DISTINCT a.\"NAME\", 'dummy',  c.\"NAME\", c.\"COLUMN_ID\", d.\"NAME\",  " +
				"c.\"MAX_LENGTH\", c.\"PRECISION\", c.\"SCALE\", c.\"IS_NULLABLE\",  " +
				"c.\"USER_TYPE_ID\", c.\"SYSTEM_TYPE_ID\", c.\"DEFAULT_OBJECT_ID\",  " +
				"UPPER(a.\"NAME\") " +
				"from SS2K5_OBJECTS a, SS2K5_COLUMNS c, SS2K5_TYPES d,  SS2K5_DATABASES dd where dd.name = ? and " +
				" dd.database_id = c.db_id and d.db_id =  dd.database_id and a.db_id = dd.database_id  and a.\"TYPE\"='U' " +
				" and a.object_id = " + objectId + " and a.object_id = c.object_id " +
				" and d.\"USER_TYPE_ID\" = c.\"USER_TYPE_ID\" " +
				" order by UPPER(a.\"NAME\"), c.\"COLUMN_ID\" ";
	}	
	
	@Override
	protected String getIdentityString(String databaseName, int objectId, int columnId) {
		// Both ids are concatenated, so only the database name is bound. Seed, increment and last
		// value are cast to number(10,0), which yields whole numbers of at most ten digits.
		return "select cast(seed_value as  number(10,0)), cast(increment_value as  number(10,0)), "+
				" cast(last_value as  number(10,0)) from SS2K5_IDENTITY_COLUMNS i, SS2K5_DATABASES d"+
				" where d.name = ? and i.db_id = d.database_id and i.object_id="+
				objectId + " and i.column_id=" + columnId ;
	}
	
	@Override
	protected String getBaseTypeString(String databaseName, int systemTypeId) {
		// Several user types can share one system_type_id. Ordering by USER_TYPE_ID puts the
		// lowest user type id first, so a caller reading the first row gets that type's name.
		return	" SELECT a.\"NAME\"  FROM SS2K5_TYPES a, SS2K5_DATABASES d " +
				" WHERE d.name = ? and a.db_id=d.database_id and a.\"SYSTEM_TYPE_ID\" = "+systemTypeId+
				" ORDER BY a.\"USER_TYPE_ID\" ";

	}
	
	@Override
	protected String getColumnDefaultString(String databaseName, int objectId) {
		// Filters on the default constraint's own OBJECT_ID, concatenated into the text, and
		// returns its DEFINITION text.
		return	"SELECT a.\"DEFINITION\"  FROM SS2K5_DEFAULT_CONSTRAINTS a, SS2K5_DATABASES d " +
				" WHERE d.name = ? and a.db_id = d.database_id" +
				" and a.\"OBJECT_ID\" = " +objectId;
	}
	
	/**
	 * 	Indexes, excluding primary keys
	 * 	----------------------------------
	 */
	@Override
	protected String getCaptureIndexString(String databaseName) {

		// Binds three values in order: database name, schema name, table name. The base-class
		// fragments from getXTypeWhereInIndex and getForCaptureIndex must refer to aliases i and
		// o. Primary-key indexes are excluded here because captureUniqueAndPrimaryKeysString reads
		// them.
		return " SELECT i.\"OBJECT_ID\", i.\"INDEX_ID\", i.\"NAME\",  " +
				"i.\"IS_UNIQUE\", o.\"NAME\", o.\"OBJECT_ID\" " +
				" FROM  SS2K5_INDEXES i, SS2K5_OBJECTS o,  SS2K5_DATABASES d" +
				" WHERE d.name = ? and i.db_id = d.database_id and o.db_id = d.database_id and " + getXTypeWhereInIndex() + 
				" AND   o.\"OBJECT_ID\" = i.\"OBJECT_ID\"        " +
				" AND " + getForCaptureIndex() +
				" AND   o.schema_id=(select s.schema_id from SS2K5_SCHEMAS s where s.db_id = d.database_id " +
				"and s.name = ?)" + 
				" AND o.\"NAME\" " +
				" = ? and i.is_primary_key = 0 ";
	}
	
	@Override
	protected String getIndexString(String databaseName, int objectId, int indexId) {
		// The descending flag is the literal 0, so every index column comes back ascending. Both
		// objectId and indexId are concatenated, leaving the database name as the only bind value.
		return " SELECT a.index_column_id, b.name, 0 is_descending_key " +
				" FROM SS2K5_INDEX_COLUMNS a , SS2K5_COLUMNS b, SS2K5_DATABASES d " +
				" WHERE d.name = ? and d.database_id = b.db_id and a.db_id=d.database_id and a.object_id = " +
				objectId + 
				" AND b.object_id = a.object_id "+
				" AND b.column_id = a.column_id "+
				" AND a.index_id = "+indexId ;
	}

	
	/**
	 * 	Unique and Primary Keys
	 *	-----------------------
	 */
	@Override
	protected String captureUniqueAndPrimaryKeysString(String databaseName) {
		// Bind order is database name, table name (a2.name), then schema name. Alias a is the PK
		// or UQ constraint, a2 its parent table, b the index matched to the constraint by name,
		// and e ties the constraint to the schema. Sorting by constraint object_id and then
		// column_id keeps each constraint's columns together.
		return " SELECT a.NAME, a2.name, " +
		" a.object_id, c.index_column_id, d.name, c.object_id, b.index_id , a.TYPE/*, a.status */ " +
		" FROM SS2K5_OBJECTS a2, SS2K5_OBJECTS a, SS2K5_INDEXES b, SS2K5_INDEX_COLUMNS c, SS2K5_COLUMNS d, " +
		" SS2K5_OBJECTS e, SS2K5_DATABASES dd " +
		" WHERE dd.name = ? and dd.database_id = b.db_id " + 
		" and dd.database_id=c.db_id " +
		" and dd.database_id=d.db_id and dd.database_id=e.db_id and " +
		"a.db_id = dd.database_id and a2.db_id = dd.database_id and " +
		" (a.type='PK' OR a.type='UQ') " + 
		" AND a2.object_id = a.parent_object_id " + 
		" AND a.name=b.name and a2.name = ? "+
		" and e.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = " +
		"dd.database_id " +
		" and s.name = ?) AND " + 
		" c.object_id = b.object_id AND "+ 
		"c.index_id = b.index_id " +
		" and  b.object_id=a.parent_object_id "+
		" AND d.object_id = c.object_id " + 
		" AND d.column_id = c.column_id AND e.object_id = a.object_id " + 
		" AND " + getXTypeWhere() + 
		" ORDER BY a.object_id, c.column_id";
	}
	
	/**
	 * 	Foreign keys
	 *   -------------
	 */
	@Override
	protected String captureForeignKeysString(String databaseName) {
		// Bind order is database name, schema name, table name. The referenced table's schema name
		// comes from a scalar subquery. Sorting by constraint and constraint_column_id keeps the
		// local and referenced columns of a multi-column key paired in order.
		return "select fk.name, fkc.constraint_object_id, lc.name, " +
				" (select s.name from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.schema_id = rt.schema_id), " + 
				" rt.name, rc.name, fkc.constraint_column_id from SS2K5_FOREIGN_KEYS fk, SS2K5_FOREIGN_KEY_COLUMNS " +
				" fkc, SS2K5_COLUMNS lc, SS2K5_COLUMNS rc, SS2K5_TABLES rt, SS2K5_TABLES lt, " +
				"SS2K5_DATABASES d " + 
				" where d.name = ? and fk.db_id=d.database_id and fkc.db_id=d.database_id and " + 
				"d.database_id= " + 
				" lc.db_id and d.database_id=rc.db_id and d.database_id=rt.db_id and " +
				"d.database_id=lt.db_id and " +
				" fk.object_id = fkc.constraint_object_id and lc.object_id = fkc.parent_object_id and " + 
				" lc.column_id = fkc.parent_column_id and rc.object_id = fkc.referenced_object_id and " + 
				" rc.column_id = fkc.referenced_column_id and fkc.referenced_object_id = rt.object_id and " + 
				" rt.type = 'U' and fkc.parent_object_id = lt.object_id and " + 
				"lt.schema_id=(select s.schema_id " +
						" from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?) and " +
				" lt.name=? order by fkc.constraint_object_id, fkc.constraint_column_id ";
	}
	/**
	 * 	Table scope Check Constraints
	 *	------------------------------
	 */
	@Override
	protected String captureTableLevelCheckConstraintString(String databaseName) {
		// PARENT_COLUMN_ID = 0 marks a check that is bound to no single column. Bind order is
		// database name, table name, schema name.
		return "SELECT a.\"NAME\", d.\"DEFINITION\", d.\"OBJECT_ID\" " +
				" FROM SS2K5_OBJECTS a, SS2K5_OBJECTS a2, SS2K5_OBJECTS c, SS2K5_CHECK_CONSTRAINTS d," +
				" SS2K5_DATABASES dd " +
				" WHERE  dd.name = ? and a.db_id=dd.database_id and dd.database_id=a2.db_id and " +
				"dd.database_id  " +
				"= c.db_id and dd.database_id = d.db_id and " +
				"a.\"TYPE\"='C' " + 
				" AND a.object_id = c.object_id " +
				"  AND d.\"OBJECT_ID\" = a.\"OBJECT_ID\" "+
				" AND d.\"PARENT_COLUMN_ID\" = 0 " +
				"AND a.parent_object_id = a2.object_id and a2.name= ? "+
				" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = dd.database_id and s.name = ?) ";
	}
	

	/**
	 * 	Column Level Check Constraints
	 *	-------------------------
	 */
	@Override
	protected String captureColumnLevelCheckConstraintString(String databaseName) {
		// PARENT_COLUMN_ID <> 0 selects checks on one column, whose name comes from the join to
		// SS2K5_COLUMNS aliased s. Inside the subquery, s means SS2K5_SCHEMAS because the inner
		// alias hides the outer one. Bind order is database, table, schema.
		return "SELECT a.\"NAME\", 1 ,  d.\"PARENT_COLUMN_ID\", d.\"DEFINITION\", d.\"OBJECT_ID\", " +
				" s.\"NAME\" FROM SS2K5_OBJECTS a, SS2K5_OBJECTS a2, SS2K5_OBJECTS c, SS2K5_CHECK_CONSTRAINTS d " +
				" , SS2K5_COLUMNS s, SS2K5_DATABASES dd " +
				" WHERE  dd.name = ? and a.db_id=dd.database_id and dd.database_id=a2.db_id and " +
				"dd.database_id" +
				"=c.db_id  and dd.database_id=d.db_id and dd.database_id=s.db_id" +
				" and a.\"TYPE\"='C' " + 
				" AND a.\"OBJECT_ID\" =  c.object_id " + 	
				"  AND d.\"OBJECT_ID\" = a.\"OBJECT_ID\" "+
				" AND d.\"PARENT_COLUMN_ID\" <> 0 " +
				"AND a.parent_object_id =  a2.object_id and a2.name= ? "+
				" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = dd.database_id and s.name  = ?) " +
				"and a2.object_id = s.object_id and d.\"PARENT_COLUMN_ID\" = s.column_id ";	
	}

	/**
	 * 	Rules
	 *	-----
	 */
	@Override
	protected String captureRulesString(String databaseName) {
		// Bind order is database name, table name, schema name. It returns user-table columns
		// whose RULE_OBJECT_ID is above 0, with the column name selected twice. That id is what
		// captureRulesTextString takes.
		return " SELECT DISTINCT a.\"NAME\",  b.\"NAME\", b.\"NAME\", " +
				"b.\"RULE_OBJECT_ID\" " +
				" FROM SS2K5_OBJECTS a, SS2K5_COLUMNS b, SS2K5_OBJECTS c, SS2K5_DATABASES d " +
				"WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and d.database_id = c.db_id and" +
				" " +
				" a.\"NAME\" = ? "+
				" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id = d.database_id and s.name = ?) " +
				" AND a.\"TYPE\" = 'U' " + 
				" AND b.\"OBJECT_ID\" = a.\"OBJECT_ID\" " + 
				" AND c.object_id = a.\"OBJECT_ID\" " + 
				" AND b.\"RULE_OBJECT_ID\" >  0 ";
	}
	
	@Override
	protected String captureRulesTextString(String databaseName) {
		// Binds the database name and then the rule's object id to fetch its definition text.
		return " SELECT m.\"DEFINITION\" FROM SS2K5_SQL_MODULES m, SS2K5_DATABASES d WHERE d.name = ? and m.db_id  =d.database_id and " +
				"m.\"OBJECT_ID\" = ? ";
	}
	
	/**
	 * 	Views - Outer Loop
	 *	-------------------	
	 */
	@Override
	protected String captureViewOuterString(String databaseName) {
		// Binds the database name and schema name. is_ms_shipped=0 drops views that ship with the
		// server. Each returned OBJECT_ID feeds the second ? of captureViewInnerString.
		return  "SELECT a.\"OBJECT_ID\", a.\"NAME\" " + 
				" FROM SS2K5_OBJECTS a, SS2K5_OBJECTS b, SS2K5_DATABASES d " +
				" WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and " + 
				"a.\"TYPE\"='V' " + 
				" AND a.\"OBJECT_ID\" = b.object_id "+
				" and b.schema_id=(select s.schema_id from SS2K5_SCHEMAS s " +
				" where s.db_id = d.database_id and s.name = ?) and a.is_ms_shipped=0 ";
	}

	/**
	 * 	Views- Inner Loop
	 *	-------------------			
	 */
	@Override
	protected String captureViewInnerString(String databaseName) {
		// Binds the database name and then one view's object id from the outer loop. The literal 1
		// fills the second result position.
		return  "SELECT a.\"NAME\", 1, b.DEFINITION "+ 
			" FROM SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c, " +
					" SS2K5_DATABASES d " +
			" WHERE d.name = ? and a.db_id=d.database_id and d.database_id=b.db_id and d.database_id=c.db_id and " + 
			" a.\"TYPE\"='V'" + 
			" AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\""+ 
			" AND a.\"OBJECT_ID\" = ?"+ 
			" AND a.\"OBJECT_ID\" = c.object_id "+
			" AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\" and a.is_ms_shipped=0  ";
	}
	
	/**
	 * 	Stored Programs - Procedures and Functions (outer loop)
	 *	-------------------------------------------------------	
	 */
	@Override
	protected String captureStoredProgramOuterString(String databaseName) {
		// The getWhereForStoredPrograms fragment must refer to alias a. Binds database name then
		// schema name and returns the ids that the inner stored-program query takes.
		return     "SELECT  a.\"OBJECT_ID\", a.\"NAME\" " +
				" FROM   SS2K5_OBJECTS a, SS2K5_OBJECTS b, SS2K5_DATABASES d " +
				"  WHERE d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and " + getWhereForStoredPrograms() + " AND " +
				"a.object_id = b.object_id  " +
				 " AND a.is_ms_shipped=0 " +
				" AND b.schema_id = (select s.schema_id from SS2K5_SCHEMAS s " +
						"where s.db_id = d.database_id and s.name = ?)";
	}
	
	/**
	 * 	Stored Programs - Procedures and Functions (inner loop)
	 *	-------------------------------------------------------	
	 */
	@Override
	protected String captureStoredProgramInnerString(String databaseName, String extraCondition) {
		// extraCondition is appended as raw text after the object-id placeholder, so it must be
		// empty or start with a connective such as AND. Any ? it holds is bound after the database
		// name and object id.
		return  " SELECT a.\"NAME\", a.\"OBJECT_ID\", 1, b.DEFINITION, a.type  " + 
				" FROM   SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c, SS2K5_DATABASES d  "+
				" WHERE d.name = ? and a.db_id = d.database_id and d.database_id = b.db_id and d.database_id=c.db_id and " + getWhereForStoredPrograms() + 
				" AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\"  " +
				" AND a.object_id = c.object_id  " +
				" AND a.is_ms_shipped=0 " +				
				" AND a.\"OBJECT_ID\" = ? "+ extraCondition;
	}	
	/**
	 *  Triggers
	 *	--------------------
	 */
	@Override
	protected String captureTriggersString(String databaseName) {
		// Bind order is database name, schema name, parent table name. Alias d is the table that
		// fires the trigger, reached through a.parent_object_id, and rows are ordered by trigger
		// object id.
		return  " SELECT a.\"NAME\", a.\"OBJECT_ID\", 1, b.DEFINITION " + 
			" FROM   SS2K5_OBJECTS a, SS2K5_SQL_MODULES b, SS2K5_OBJECTS c, SS2K5_OBJECTS d, " +
					"SS2K5_DATABASES dd " +
			" WHERE dd.name = ? and a.db_id=dd.database_id and dd.database_id = b.db_id and dd.database_id = " +
			" c.db_id and " +
			"dd.database_id=d.db_id" +
			" and " +
			"a.\"TYPE\" = 'TR' " + 
			" AND a.\"OBJECT_ID\" = b.\"OBJECT_ID\" " + 
			"  AND d.\"OBJECT_ID\" = c.object_id  " + 
			" AND a.is_ms_shipped=0 " +			
			" AND c.schema_id = (select s.schema_id from SS2K5_SCHEMAS s where s.db_id =  dd.database_id " +
					"and s.name = ?) " +
			" AND d.\"NAME\" = ? " + 
			" AND a.parent_object_id=d.object_id "+
			" order by a.\"OBJECT_ID\" ";		
	}
	
	@Override
	protected String captureRolesString(String databaseName) {
		// Lists roles (type R) paired with the default schema of the principal that owns each one.
		// The only bind value is the database name.
		return "select b.name, a.default_schema_name from SS2K5_DATABASE_PRINCIPALS a, SS2K5_DATABASE_PRINCIPALS b, " +
				" SS2K5_DATABASES d where d.name = ? and a.db_id=d.database_id and d.database_id = b.db_id and " +
				"b.type = 'R' and " +
									"b.owning_principal_id=a.principal_id ";			
	}

	
	public SQLServer2005CaptureObjectsOfflineCapturer(MigrationStorer storer, Connection m_repositoryConnection)
    {
    	super(storer, m_repositoryConnection);
        // Offline: captured information is read from the repository tables
    	this.m_online = false;
    	// Assigning both again after super ensures this class's fields hold the values passed in,
    	// whatever the superclass constructor did with them.
    	setStorer(storer);
    	this.m_repositoryConnection = m_repositoryConnection;
    }
	@Override
	protected void capturePrivileges(Connection connection,MigrationStorer storer, 
			CaptureContext context,
			ArrayList<MdGroup> list, MdGroup group, MdUser user)
			throws SQLException, PersistenceException {
		
		// The connection and storer arguments are not used. The helper gets
		// getRepositoryConnection, getStorer and m_online, which is false here, so privileges are
		// read from the repository. A new helper is made on each call.
		SQLServer2005OfflineCapturerPrivilegeExtra extra = new SQLServer2005OfflineCapturerPrivilegeExtra();
		extra.capturePrivileges(getRepositoryConnection(), getStorer(), context, list, group, user, m_online);
	}
	@Override
	protected void captureRoleMembership(Connection connection,MigrationStorer storer, 
			CaptureContext context,
			ArrayList<MdGroup> list) throws SQLException,
			PersistenceException {
		// Same pattern as capturePrivileges: the repository connection and stored storer replace
		// the passed-in ones.
		SQLServer2005OfflineCapturerPrivilegeExtra extra = new SQLServer2005OfflineCapturerPrivilegeExtra();
		extra.captureRoleMembership(getRepositoryConnection(), getStorer(), context, list, m_online);
	}

	@Override
	public String getModelName() throws CaptureException {
		// Returns null as the model name.
		return null;
	}
	
	@Override
	public String getSourceURL() throws CaptureException {
		// Reports a fixed path string as the source URL, since no server connection is involved.
		return "/tmp/sqlserver2005";
	}
	
	
    @Override
    public void setStorer(MigrationStorer storer)
    {
    	m_storer = storer;
    }
    @Override
    public MigrationStorer getStorer()
    {
    	return m_storer;
    }

    /**
     * Returns the repository connection
     * @return the repository connection
     */
    @Override
    public Connection getRepositoryConnection()
    {
    	return m_repositoryConnection;
    }
    
    /**
     * Sets the repository connection
     * @param repositoryConnection repository connection
     */
    @Override
    public void setRepositoryConnection( Connection repositoryConnection)
    {
    	// Replacing the connection changes where later privilege and role-membership capture reads
    	// from, because both use getRepositoryConnection.
    	m_repositoryConnection = repositoryConnection;
    }

	@Override
	protected String captureCommentsString() {
		// Unlike the other queries it has no database filter. Both placeholders, major_id and
		// minor_id, are bound by the caller.
		return "select value from SS2K5_SYSPROPERTIES where major_id=? and minor_id=?";
	}
	
};
