/*
 * Supplies the SQL text for capturing SQL Server 2000 metadata from an offline repository, where
 * copies of the system tables carry an ss2k_ prefix and a db_id column. Nearly every query joins
 * ss2k_sysdatabases on a bound database name and the literal db_id 1; the databaseName argument is
 * never spliced in, so the caller binds the name to the first ? instead. Several WHERE fragments
 * are borrowed from a private online capturer, so both capture paths filter object types the same
 * way. Privilege and role capture go to a fresh SQLServer2000OfflineCapturerPrivilegeExtra, fed
 * from this object's storer and repository connection.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureObjectsOfflineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureQueries;

public class SQLServer2000CaptureObjectsOfflineCapturer extends
		SQLServer7CaptureObjectsOfflineCapturer {

	private static SQLServer7CaptureQueries s_captureQueries;
	/**
	 * Built with a null storer and connection; this class calls only its WHERE-fragment getters,
	 * never any capture work.
	 */
	private SQLServer2000CaptureObjectsOnlineCapturer m_captureObjectsOnlineCapturer = new SQLServer2000CaptureObjectsOnlineCapturer(
			null, null);

	/**
	 * Passes nulls up, so the storer and repository connection must be set through the setters
	 * before privileges or role membership are captured.
	 */
	public SQLServer2000CaptureObjectsOfflineCapturer() {
		super(null, null);
	}

	public SQLServer2000CaptureObjectsOfflineCapturer(MigrationStorer storer,
			Connection m_repositoryConnection) {
		super(storer, m_repositoryConnection);
	}

	@Override
	protected String getShowUsersInDatabase(String databaseName) {
		// The (+) marks are Oracle outer joins, so a user with no matching login still appears,
		// with a null login name. Rows with UID of 16384 or more, or with UID equal to gid, are
		// left out. The single ? is the database name.
		return "SELECT l.\"NAME\", u.\"NAME\", u.\"UID\" " + "FROM "
				+ "ss2k_sysusers u, ss2k_syslogins l, ss2k_sysdatabases d  " + "where "
				+ "d.name=? and d.db_id=" + 1 + " and " + "u.db_id = d.dbid and "
				+ "l.db_id (+)= " + 1 + "  and " + "l.\"SID\" (+)= u.\"SID\" and "
				+ "u.\"UID\" < 16384 and " + "u.\"UID\"<>u.gid ";
	}

	@Override
	protected String andExistsTablesOrProcedures(String databaseName) {
		// Appended to the user query, so it relies on the aliases u and d defined there; it keeps
		// only users owning at least one object in that database.
		return " and exists (select 1 from "
				+ "ss2k_sysobjects o where o.\"UID\"=u.\"UID\" and o.db_id  = d.dbid) ";
	}

	@Override
	protected String getXTypeWhere() {
		// This getter and the three below return the online capturer's fragments unchanged, so the
		// offline queries filter object types the same way as online capture.
		return m_captureObjectsOnlineCapturer.getXTypeWhere();
	}

	@Override
	protected String getXTypeWhereInIndex() {
		return m_captureObjectsOnlineCapturer.getXTypeWhereInIndex();
	}

	@Override
	protected String getForCaptureIndex() {
		return m_captureObjectsOnlineCapturer.getForCaptureIndex();
	}

	@Override
	protected String getWhereForStoredPrograms() {
		return m_captureObjectsOnlineCapturer.getWhereForStoredPrograms();
	}

	@Override
	protected String getDatabasesString() {
		// Unlike the other queries, the ? here is bound to a dbid, not a name. A database with no
		// ss2k_sysusers rows is not returned.
		return "select name from ss2k_sysdatabases d "
				+ "where d.db_id="
				+ 1
				+ " and d.dbid=? "
				+ "and d.dbid in (select distinct(u.db_id) from ss2k_sysusers u) ";
	}

	@Override
	protected String getTablesString(String databaseName) {
		// Binds the database name, then the owner name; XTYPE 'U' limits the result to user
		// tables.
		return "SELECT a.name , a.id "
				+ "FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d "
				+ "WHERE d.name=? and d.db_id=" + 1
				+ " and a.db_id = d.dbid  and b.db_id = d.dbid and "
				+ "b.name=? and "
				+ " a.\"XTYPE\"='U' " + " and b.\"UID\" = a.\"UID\" ";
	}

	@Override
	protected String getColumnsString(String databaseName, int objectId) {
		// objectId is concatenated as an integer literal, so only the database name is bound.
		// Ordering by upper-cased table name, then COLID, returns the columns in their defined
		// order.
		return "select DISTINCT a.\"NAME\", b.\"NAME\",  "
				+ "c.\"NAME\", c.\"COLID\", d.\"NAME\",  "
				+ "c.\"LENGTH\", c.\"PREC\", c.\"SCALE\", c.\"STATUS\",  "
				+ "c.\"XUSERTYPE\", c.\"XTYPE\", c.\"CDEFAULT\",  UPPER(a.\"NAME\") "
				+ "from ss2k_sysobjects a, ss2k_sysusers b, ss2k_syscolumns c, "
				+ "ss2k_systypes d, ss2k_sysdatabases dd "
				+ "where dd.name=? and dd.db_id="
				+ 1
				+ " and a.db_id =  dd.dbid "
				+ " and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id"
				+ " and a.\"XTYPE\"='U' "
				+ " and a.id = " + objectId
				+ " and b.\"UID\" = a.\"UID\" "
				+ " and a.\"ID\" = c.\"ID\" "
				+ " and d.\"XUSERTYPE\" = c.\"XUSERTYPE\" "
				+ " order by UPPER(a.\"NAME\"), c.\"COLID\" ";
	}

	@Override
	protected String getBaseTypeString(String databaseName, int userTypeId) {
		// Several rows can share one XUSERTYPE; ordering by USERTYPE puts the lowest USERTYPE
		// first, so the caller can take the first row as the type name.
		return " SELECT a.\"NAME\" "
				+ "FROM ss2k_systypes a, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id=" + 1
				+ " and a.db_id = d.dbid " + " and a.\"XUSERTYPE\" = " +
				userTypeId + " ORDER BY a.\"USERTYPE\" ";
	}

	@Override
	protected String getColumnDefaultString(String databaseName, int objectId) {
		// Reads the stored default text for the given object id; one ? for the database name.
		return "SELECT a.\"TEXT\"  "
				+ "FROM ss2k_syscomments a, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id=" + 1 + " and a.\"ID\" = "
				+ objectId + " and a.db_id = d.dbid ";
	}

	/**
	 * Binds database name, owner name and table name, in that order. Indexes with no key columns,
	 * or with INDID outside 1 to 254, are skipped. The two inserted fragments must use the aliases
	 * i, o and u, or the SQL will not parse.
	 */
	@Override
	protected String getCaptureIndexString(String databaseName) {
		// SQL2000 version
		return " SELECT i.\"ID\", i.\"INDID\", i.\"NAME\",          "
				+ "i.\"STATUS\", o.\"NAME\", o.\"ID\"  "
				+ "FROM  ss2k_sysindexes i, ss2k_sysobjects o, ss2k_sysusers u, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and i.db_id = d.dbid "
				+ "and  d.dbid = o.db_id and u.db_id = d.dbid and "
				+ getXTypeWhereInIndex()
				+ " AND   o.\"ID\" = i.\"ID\"        "
				+ " AND   i.\"KEYCNT\" > 0           "
				+ " AND   o.\"UID\" = u.\"UID\"      "
				+ " AND   i.\"INDID\" >0 and i.\"INDID\" < 255 "
				+
				" AND "+ getForCaptureIndex() +
				" AND   u.\"NAME\" = ? AND o.\"NAME\" = ? ";
	}

	@Override
	protected String getPrimaryKeyString(String databaseName) {
		// Matches type 'K' constraint objects by name; binds the database name, then the object
		// name.
		return "SELECT * FROM ss2k_sysobjects o, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and o.db_id = d.dbid  "
				+ "and o.NAME = ? AND o.TYPE = 'K' ";
	}

	@Override
	protected String getIndexString(String databaseName, int objectId,
			int indexId) {
		// Both ids are concatenated as integer literals; each row pairs a key position (keyno)
		// with a column name for that index.
		return " SELECT a.keyno, b.name  "
				+ "FROM ss2k_sysindexkeys a , ss2k_syscolumns b, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid  "
				+ "and d.dbid = b.db_id and a.id = "
				+ objectId
				+ " AND b.id = a.id "
				+ " AND b.colid = a.colid " + " AND a.indid = " + indexId;
	}

	// captureUniqueAndPrimaryKeysString
	@Override
	protected String captureUniqueAndPrimaryKeysString(String databaseName) {
		// Binds database name, table name, owner. A 'K' constraint is matched to its index by
		// sharing its name and parent table; ordering by constraint id, then keyno, groups each
		// key's columns together in key order.
		return " SELECT a.NAME, a2.name,  a.id, c.keyno, d.name, c.id ,"
				+ "b.indid , a.XTYPE,a.status  "
				+ "FROM ss2k_sysobjects a2, ss2k_sysobjects a, ss2k_sysindexes b, ss2k_sysindexkeys c, ss2k_syscolumns d, ss2k_sysusers e, ss2k_sysdatabases dd "
				+ " WHERE dd.name=? and dd.db_id="
				+ 1
				+ " and a2.db_id = dd.dbid "
				+ " and dd.dbid = a.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id "
				+
				"and dd.dbid = d.db_id and  e.db_id = dd.dbid "
				+ "and a.type='K' AND a2.id = a.parent_obj  "
				+

				"AND a.name=b.name and a2.name = ?  and e.name = ? " +
				"AND c.id = b.id AND c.INDID = b.indid  " +
				"and  b.id=a.parent_obj  AND d.id = c.id  AND d.colid = c.colid  "
				+

				"AND e.\"UID\" = a.\"UID\"  AND " + getXTypeWhere()
				+ " ORDER BY a.id, c.keyno";
	}
	

	// captureForeignKeysString
	@Override
	protected String captureForeignKeysString(String databaseName) {
		// Returns up to 16 referencing (FKEYn) and 16 referenced (RKEYn) column ids per
		// constraint, with KEYCNT giving how many are used. Binds database name, referencing table
		// name, then that table's owner.
		return  " select b.name, a.fkeyid, a.rkeyid, a.KEYCNT, "
                        + " a.FKEY1, a.FKEY2, a.FKEY3, a.FKEY4, a.FKEY5, a.FKEY6, "
                        + " a.FKEY7, a.FKEY8, a.FKEY9, a.FKEY10, a.FKEY11, a.FKEY12, "
                        + " a.FKEY13, a.FKEY14, a.FKEY15, a.FKEY16, "
                        + " a.RKEY1, a.RKEY2, a.RKEY3, a.RKEY4, a.RKEY5, a.RKEY6, "
                        + " a.RKEY7, a.RKEY8, a.RKEY9, a.RKEY10, a.RKEY11, a.RKEY12, "
                        + " a.RKEY13, a.RKEY14, a.RKEY15, a.RKEY16 "
                        + " from ss2k_sysreferences a, ss2k_sysobjects b, ss2k_sysobjects b2, ss2k_sysusers c, "
                        + " ss2k_sysusers e, ss2k_sysdatabases d "
                        + " where d.name=? and d.db_id="+1 + " and a.db_id = d.dbid "
			+ " and d.dbid = b.db_id and d.dbid = b2.db_id and c.db_id = d.dbid and d.dbid = e.db_id "
			+ " and a.fkeyid = b2.id and b2.name = ? "
                        + " and e.\"UID\"=b2.\"UID\" and e.name= ? "
			+ " and b.id = a.constid "
                        + " and b.\"XTYPE\" = 'F' "
                        + " and b.\"UID\" = c.\"UID\" ";
	}
	
	@Override
	protected String getTableNameAndUserString(String databaseName,
		int objectId) {
		// Looks up the table name and owner name for an object id concatenated into the SQL; one ?
		// for the database name.
		return "SELECT a.name , b.name "
				+ " FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid  "
				+ "and d.dbid = b.db_id and  a.id="
				+ objectId
				+ " and b.\"UID\" = a.\"UID\" ";
	}

	@Override
	protected String captureTableLevelCheckConstraintString(String databaseName) {
		// COLID = 0 in ss2k_sysconstraints selects check constraints on the whole table. Binds
		// database name, parent table name, then owner.
		return "SELECT a.\"NAME\", b.\"TEXT\", d.\"ID\" "
				+ " FROM ss2k_sysobjects a, ss2k_sysobjects a2, ss2k_syscomments b, ss2k_sysusers c,  "
				+ "ss2k_sysconstraints d, ss2k_sysdatabases dd "
				+ " WHERE dd.name=? and dd.db_id="
				+ 1
				+ " and a.db_id = dd.dbid "
				+ " and dd.dbid = a2.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id "
				+ " and a.\"XTYPE\"='C'"
				+ " AND a.\"ID\" = b.\"ID\" "
				+ " AND a.\"UID\" = c.\"UID\" "
				+ "  AND d.\"CONSTID\" = a.\"ID\" "
				+ " AND d.\"COLID\" = 0 AND a.parent_obj = a2.id and a2.name= ? "
				+ " AND c.name = ? ";
	}

	// captureColumnLevelCheckConstraintString
	@Override
	protected String captureColumnLevelCheckConstraintString(String databaseName) {
		// The column-level counterpart: COLID <> 0 keeps constraints tied to one column, and
		// d.COLID says which. Same three binds as the table-level query.
		return "SELECT a.\"NAME\", b.\"COLID\",  d.\"COLID\", b.\"TEXT\", d.\"ID\" "
				+ "FROM ss2k_sysobjects a, ss2k_sysobjects a2, ss2k_syscomments b, ss2k_sysusers c, ss2k_sysconstraints d, ss2k_sysdatabases dd "
				+ " WHERE dd.name=? and dd.db_id="
				+ 1
				+ " and a.db_id = dd.dbid "
				+ " and dd.dbid = a2.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id "
				+ " and d.db_id = dd.dbid and a.\"XTYPE\"='C' "
				+ " AND a.\"ID\" = b.\"ID\" "
				+ " AND a.\"UID\" = c.\"UID\" "
				+ "  AND d.\"CONSTID\" = a.\"ID\" "
				+ " AND d.\"COLID\" <> 0 AND a.parent_obj = a2.id and a2.name= ? "
				+ " AND c.name = ? ";
	}

	// captureRulesString
	@Override
	protected String captureRulesString(String databaseName) {
		// Keeps only columns whose DOMAIN is above 0, so the result is empty when no column has
		// one. Binds database name, table name, owner.
		return " SELECT DISTINCT a.\"NAME\",  b.\"NAME\", b.\"COLID\", b.\"DOMAIN\" "
				+ " FROM ss2k_sysobjects a, ss2k_syscolumns b, ss2k_sysusers c, ss2k_sysdatabases d "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid  "
				+ "and d.dbid = b.db_id and d.dbid = c.db_id  and a.\"NAME\" = ?"
				+ " AND c.name = ? "
				+ " AND a.\"XTYPE\" = 'U'  AND b.\"ID\" = a.\"ID\"  AND c.\"UID\" = a.\"UID\" "
				+ " AND b.\"DOMAIN\" >  0  ORDER BY b.\"COLID\" ";
	}

	// captureRulesTextString
	@Override
	protected String captureRulesTextString(String databaseName) {
		// Fetches comment text for one id; the second ? takes the id read from DOMAIN in the rules
		// query.
		return " SELECT \"TEXT\" FROM ss2k_syscomments a, ss2k_sysdatabases d   "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid  " + "and a.\"ID\" = ? ";
	}

	// captureViewOuterString
	@Override
	protected String captureViewOuterString(String databaseName) {
		// Binds the database name, then the owner. category=0 drops views whose category is
		// nonzero.
		return "SELECT a.id, a.name  "
				+ "FROM ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid  "
				+ "and d.dbid = b.db_id and a.\"XTYPE\"='V' "
				+ " AND a.\"UID\" = b.\"UID\" " +
				" and b.name=?" +
				" and a.category=0 ";
	}

	// captureViewInnerString
	@Override
	protected String captureViewInnerString(String databaseName) {
		// A view's text can span several rows; ordering by COLID lets the caller join them in
		// order. Binds the database name, then the view id.
		return "SELECT a.\"NAME\", b.\"COLID\", b.text "
				+ " FROM ss2k_sysobjects a, ss2k_syscomments b, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid "
				+ " and  d.dbid = b.db_id and a.\"ID\" = ? and a.\"XTYPE\"='V'"
				+ " AND a.\"ID\" = b.\"ID\" "
				+ " AND a.\"ID\" = b.\"ID\" and a.category=0" +
				" ORDER BY b.\"COLID\" ";
	}

	// captureStoredProgramOuterString
	@Override
	protected String captureStoredProgramOuterString(String databaseName) {
		// Binds the database name, then the owner name; the object-type filter comes from
		// getWhereForStoredPrograms.
		return " SELECT a.\"NAME\", a.\"ID\"  "
				+ "FROM  ss2k_sysobjects a, ss2k_sysusers b, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid "
				+ " and d.dbid = b.db_id and "
				+ getWhereForStoredPrograms()
				+ " AND a.\"UID\" = b.\"UID\"  " + " AND a.category = 0 "
				+ " AND b.\"NAME\" = ?";
	}

	@Override
	protected String captureStoredProgramInnerString(String databaseName,
			String extraCondition) {
		// extraCondition is pasted in as-is before ORDER BY, so it must be empty or begin with
		// AND. Binds the database name, then the object id.
		return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text, a.xtype  "
				+ " FROM   ss2k_sysobjects a, ss2k_syscomments b, ss2k_sysdatabases d  "
				+ "WHERE d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid "
				+ " and d.dbid = b.db_id and a.\"ID\" = ? AND "
				+ getWhereForStoredPrograms()
				+ " AND a.\"ID\" = b.\"ID\"  " + " AND a.category = 0 " + extraCondition + " order by b.colid";
	}

	// captureTriggersString
	@Override
	protected String captureTriggersString(String databaseName) {
		// Triggers are found through their parent table d. Binds database name, owner, then table
		// name; rows come ordered by trigger id and text chunk.
		return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text  "
				+ "FROM   ss2k_sysobjects a,  ss2k_syscomments b, "
				+ "ss2k_sysusers c,  ss2k_sysobjects d, ss2k_sysdatabases dd "
				+ " WHERE dd.name=? and dd.db_id="
				+ 1
				+ " and a.db_id = dd.dbid "
				+ " and dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id "
				+ "and  a.\"XTYPE\" = 'TR'  AND a.\"ID\" = b.\"ID\""
				+ "   AND d.\"UID\" = c.\"UID\""
				+ "   AND a.category = 0 " + " AND c.\"NAME\" = ?  "
				+ "AND d.\"NAME\" = ? " + " AND a.parent_obj=d.id " +
				" order by a.\"ID\", b.colid";
	}

	// captureRolesString
	@Override
	protected String captureRolesString(String databaseName) {
		// SQL7 / SQl2000 version
		return "select b.name, a.name from ss2k_sysusers a, ss2k_sysusers b, ss2k_sysdatabases d "
				+ " where  d.name=? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid and  d.dbid = b.db_id and"
				+ " b.issqlrole=1 and b.altuid=a.\"UID\" ";
	}

	@Override
	protected String getColumnNameString(String databaseName) {
		// Binds database name, owner, table name and column id, in that order, returning the name
		// of one column.
		return "select a.name from ss2k_syscolumns a, ss2k_sysobjects b, ss2k_sysusers c,"
				+ " ss2k_sysdatabases d "
				+ " where a.id = b.id and b.\"UID\" = c.\"UID\" and d.name = ? and d.db_id="
				+ 1
				+ " and a.db_id = d.dbid and "
				+ " b.db_id = d.dbid and c.db_id = d.dbid and c.name = ? "
				+ " and b.name = ? and a.colid = ? ";
	}

	/**
	 * The connection and storer arguments are ignored; the helper gets this object's repository
	 * connection and storer, plus the inherited m_online flag.
	 */
	@Override
	protected void capturePrivileges(Connection connection,
			MigrationStorer storer, CaptureContext context,
			ArrayList<MdGroup> groups , 
			MdGroup group, MdUser user)
			throws SQLException, PersistenceException {
		SQLServer2000OfflineCapturerPrivilegeExtra ex = new SQLServer2000OfflineCapturerPrivilegeExtra();
		ex.capturePrivileges(getRepositoryConnection(), getStorer(), context,
				groups, group,user, m_online);
	}

	/**
	 * Same delegation as capturePrivileges: a new helper per call, fed from the getters rather
	 * than the arguments.
	 */
	@Override
	protected void captureRoleMembership(Connection connection,
			MigrationStorer storer, CaptureContext context
			, ArrayList<MdGroup> groups) throws SQLException,
			PersistenceException {
		SQLServer2000OfflineCapturerPrivilegeExtra ex = new SQLServer2000OfflineCapturerPrivilegeExtra();
		ex.captureRoleMembership(getRepositoryConnection(), getStorer(),
				context, groups, m_online);

	}

	@Override
	public String getModelName() throws CaptureException {
		// No model name is reported; callers receive null.
		return null;
	}

	@Override
	public String getSourceURL() throws CaptureException {
		return "/tmp/sqlserver7";
	}

	/**
	 * These accessors read and write the inherited m_storer and m_repositoryConnection, which are
	 * the values capturePrivileges and captureRoleMembership pass on.
	 */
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
		this.m_repositoryConnection = m_repositoryConnection;
	}

	@Override
	protected String captureCommentsString() {
		// Filters on the inherited OfflineDbId rather than joining ss2k_sysdatabases; binds the
		// object id, then smallid.
		return "select value from ss2k_sysproperties where id=? and smallid=? and db_id = " + OfflineDbId;
	}
}
