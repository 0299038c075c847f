/*
 * Supplies the SQL that the abstract SQL Server 7 capturer runs when capturing offline, reading
 * copies of the system catalogs stored as ss7_-prefixed tables reached through the repository
 * connection rather than a live server. Each override returns query text for one capture step, and
 * most filter every joined table by db_id against the database row found by name, so rows from
 * different captured databases never mix. The caller binds the ? placeholders in the order they
 * appear in the text, while numeric IDs passed as arguments are written straight into the SQL as
 * literals. The constructor marks the capturer offline and stores the storer and repository
 * connection that the privilege helpers later reuse.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

public class SQLServer7CaptureObjectsOfflineCapturer extends SQLServer7AbstractCapturer {

    private static SQLServer7CaptureQueries s_captureQueries = null;
    
    @Override
    protected String getShowUsersInDatabase(String databaseName) {
        // Uses Oracle (+) outer-join syntax on the login table, so a database user with no
        // matching login row is still returned with a null login name; UID below 16384 and UID
        // different from gid keep ordinary users, and the sys and INFORMATION_SCHEMA users are
        // excluded by name.
        return "SELECT l.\"NAME\", u.\"NAME\", u.\"UID\" FROM ss7_sysusers u, ss7_syslogins l, ss7_sysdatabases d "
                + " where d.name =? and u.db_id = d.dbid and l.db_id (+)= 1 " + " and l.\"SUID\" (+)= u.\"SUID\" and "
                + "u.\"UID\" < 16384 and u.\"UID\"<>u.gid and u.\"NAME\" <> 'sys' and "
                + " u.\"NAME\" <> 'INFORMATION_SCHEMA' ";
    }

    @Override
    protected String andExistsTablesOrProcedures(String databaseName) {
        // Appended to the users query, so it relies on that query's aliases u and d; it keeps only
        // users that own at least one object in the same database.
        return " and exists (select 1 from ss7_sysobjects o where " + "o.\"UID\"=u.\"UID\" and o.db_id  = d.dbid) ";
    }

    @Override
    protected String getDatabasesString() {
        // The single ? is a database ID, not a name; the subquery keeps only databases that have
        // at least one user row.
        return "select name from ss7_sysdatabases d where d.db_id=1 and "
                + "d.dbid=? and d.dbid in (select distinct(u.db_id) from ss7_sysusers u) ";
    }

    @Override
    protected String getTablesString(String databaseName) {
        // Binds the database name first and the owner name second; XTYPE 'U' selects user tables.
        return "SELECT a.name , a.id FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d "
                + "WHERE  d.name=? and a.db_id = d.dbid and d.db_id=1  and b.db_id =  d.dbid " + " and b.name=? and "
                + " a.\"XTYPE\"='U' "
                + " and b.\"UID\" = a.\"UID\" ";
    }

    @Override
    protected String getColumnsString(String databaseName, int tableId) {
        // Only the database name is bound, because tableId is concatenated in (for tableId 42 the
        // text reads "a.id = 42"); ordering by the upper-cased table name and then COLID returns
        // the columns in definition order, and the type name comes from the join on XUSERTYPE.
        return "select DISTINCT a.\"NAME\", b.\"NAME\",  c.\"NAME\", c.\"COLID\", d.\"NAME\",  "
                + "c.\"LENGTH\", c.\"PREC\", c.\"SCALE\", c.\"STATUS\",  " + "c.\"XUSERTYPE\", c.\"XTYPE\", c.\"CDEFAULT\",  "
                + "UPPER(a.\"NAME\") " + "from ss7_sysobjects a, ss7_sysusers b, ss7_syscolumns c, ss7_systypes d, "
                + "ss7_sysdatabases dd " + "where dd.name=? and dd.db_id=1 and a.db_id =  dd.dbid  and dd.dbid = b.db_id "
                + "and dd.dbid = c.db_id and dd.dbid = d.db_id and " + "a.\"XTYPE\"='U' "
                + " and a.id = " + tableId + " and b.\"UID\" = a.\"UID\" " + " and a.\"ID\" = c.\"ID\" "
                + " and d.\"XUSERTYPE\" = c.\"XUSERTYPE\" " + " order by UPPER(a.\"NAME\"), c.\"COLID\" ";
    }

    @Override
    protected String getBaseTypeString(String databaseName, int userType) {
        // userType is inlined, so only the database name is bound; ordering by USERTYPE decides
        // which type name appears first when several rows share the same XUSERTYPE.
        return " SELECT a.\"NAME\" FROM ss7_systypes a, ss7_sysdatabases d " + "WHERE d.name=? and "
                + "d.db_id=1 and a.db_id = d.dbid   and a.\"XUSERTYPE\" = " + userType + " ORDER BY a.\"USERTYPE\" ";
    }

    @Override
    protected String getColumnDefaultString(String databaseName, int objectId) {
        // Returns the stored text rows for the object whose ID is inlined, with the database name
        // as the only bound value.
        return "SELECT a.\"TEXT\"  FROM ss7_syscomments a, ss7_sysdatabases d "
                + " WHERE d.name=? and d.db_id=1 and a.db_id=d.dbid and a.\"ID\" = " + objectId;
    }

    @Override
    protected String getCaptureIndexString(String databaseName) {
        // The two superclass fragments are spliced in between AND clauses, so each must be a
        // complete boolean condition. INDID is limited to 1 through 254 and KEYCNT must be
        // positive, so only indexes with key columns are listed. Bind order is database name,
        // owner name, then table name.
        return " SELECT i.\"ID\", i.\"INDID\", i.\"NAME\", "
                + "         i.\"STATUS\", o.\"NAME\", o.\"ID\"  FROM  ss7_sysindexes i, ss7_sysobjects o, ss7_sysusers u, ss7_sysdatabases d "
                + "WHERE d.name=? and i.db_id = d.dbid and d.db_id=1 and " + " d.dbid = o.db_id and d.dbid = u.db_id and "
                + getXTypeWhereInIndex() + " " + "AND   o.\"ID\" = i.\"ID\" " + "       "
                + " AND   i.\"KEYCNT\" > 0           " + " AND   o.\"UID\" = u.\"UID\"      "
                + " AND   i.\"INDID\" >0 and i.\"INDID\" < 255 " + " AND " + getForCaptureIndex()
                + " AND   u.\"NAME\" = ? AND o.\"NAME\" = ? ";
    }

    @Override
    protected String getPrimaryKeyString(String databaseName) {
        // Binds the database name and then the object name; TYPE 'K' limits the match to key
        // constraint objects.
        return "SELECT * FROM ss7_sysobjects o, ss7_sysdatabases d WHERE d.name=? and d.db_id=1 and d.dbid=o.db_id  "
                + "and o.NAME = ? AND o.TYPE = 'K' ";
    }

    @Override
    protected String getIndexString(String databaseName, int objectId, int indexId) {
        // objectId and indexId are inlined; each key entry is turned into a column name by
        // matching both table ID and COLID in the columns table.
        return " SELECT a.keyno, b.name  FROM ss7_sysindexkeys a , ss7_syscolumns b, ss7_sysdatabases d "
                + " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and " + "a.id = " + objectId
                + " AND b.id = a.id "

                + " AND b.colid = a.colid " + " AND a.indid = " + indexId;
    }

    @Override
    protected String captureUniqueAndPrimaryKeysString(String databaseName) {
        // Bind order is database name, table name (a2), then owner name (e), which is the reverse
        // of the owner-then-table order used elsewhere. A key constraint is tied to its index by
        // equal names, and ordering by constraint ID and then keyno keeps each key's columns
        // together and in key order.
        return " SELECT a.NAME, a2.name,  a.id, c.keyno, d.name, c.id ,b.indid , a.XTYPE,a.status "
                + " FROM ss7_sysobjects a2, ss7_sysobjects a, ss7_sysindexes b, ss7_sysindexkeys c, "
                + " ss7_syscolumns d, ss7_sysusers e, ss7_sysdatabases dd "
                + " WHERE dd.name=? and dd.db_id=1 and a2.db_id = dd.dbid  "
                + "and " + " dd.dbid = a.db_id and " + " dd.dbid = b.db_id and dd.dbid = c.db_id and "
                + "dd.dbid = d.db_id and " + " e.db_id = dd.dbid and a.type='K' " + "AND a2.id = a.parent_obj  "
                + "AND a.name=b.name and a2.name = ?  and e.name = ? " + "AND c.id = b.id AND c.INDID = b.indid  and  "
                + "b.id=a.parent_obj  AND d.id = c.id  AND d.colid = c.colid  AND e.\"UID\" = a.\"UID\"  AND "
                + getXTypeWhere() + " " + "ORDER BY a.id, c.keyno";
    }

    @Override
    protected String captureForeignKeysString(String databaseName) {
        // Bind order is database name, referencing table name, then its owner name. Each row
        // carries sixteen referencing and sixteen referenced column ID slots, of which only the
        // first KEYCNT are meaningful; b is the foreign key constraint object and b2 the table
        // that declares it.
        return " select b.name, a.fkeyid, a.rkeyid, a.KEYCNT,  a.FKEY1, a.FKEY2, a.FKEY3, a.FKEY4, "
                + "a.FKEY5, a.FKEY6,  a.FKEY7, a.FKEY8, a.FKEY9, a.FKEY10, a.FKEY11, a.FKEY12,  "
                + "a.FKEY13, a.FKEY14, a.FKEY15, a.FKEY16,  a.RKEY1, a.RKEY2, a.RKEY3, a.RKEY4, "
                + "a.RKEY5, a.RKEY6,  a.RKEY7, a.RKEY8, a.RKEY9, a.RKEY10, a.RKEY11, a.RKEY12,  "
                + "a.RKEY13, a.RKEY14, a.RKEY15, a.RKEY16  from ss7_sysreferences a, ss7_sysobjects b, "
                + "ss7_sysobjects b2, ss7_sysusers c,  ss7_sysusers e, ss7_sysdatabases d  "
                + " where d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id "
                + "and d.dbid = b2.db_id and c.db_id = d.dbid and " + "d.dbid = e.db_id  and a.fkeyid = b2.id and "
                + "b2.name = ?  and e.\"UID\"=b2.\"UID\" and e.name= ?  and "
                + "b.id = a.constid  and b.\"XTYPE\" = 'F'  and b.\"UID\" = c.\"UID\" ";
    }

    @Override
    protected String getTableNameAndUserString(String databaseName, int tableId) {
        // tableId is inlined, so the only bound value is the database name.
        return "SELECT a.name , b.name  FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d "
                + " WHERE d.name=? and d.db_id=1 and a.db_id =" + " d.dbid  and d.dbid = b.db_id " + "and  a.id=" + tableId
                + " and b.\"UID\" = a.\"UID\" ";
    }

    @Override
    protected String captureTableLevelCheckConstraintString(String databaseName) {
        // A constraints row with COLID 0 marks a table-level check, which separates these rows
        // from the column-level query below; bind order is database name, table name, then owner
        // name.
        return "SELECT a.\"NAME\", b.\"TEXT\", d.\"ID\" " + "FROM ss7_sysobjects a, ss7_sysobjects a2, ss7_syscomments b,  "
                + "ss7_sysusers c, ss7_sysconstraints d, ss7_sysdatabases dd "
                + "WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid   and " + "dd.dbid = a2.db_id and "
                + "dd.dbid = b.db_id and dd.dbid = c.db_id and dd.dbid = d.db_id " + " and a.\"XTYPE\"='C' " + "AND a.\"ID\" = b.\"ID\"  "
                + "AND a.\"UID\" = c.\"UID\"   " + "AND d.\"CONSTID\" = a.\"ID\"  AND d.\"COLID\" = 0 "
                + "AND a.parent_obj = a2.id and a2.name= ?  " + "AND c.name = ? ";
    }

    @Override
    protected String captureColumnLevelCheckConstraintString(String databaseName) {
        // Same joins as the table-level query but with COLID not equal to 0, so every returned
        // check is bound to one column; bind order is database name, table name, then owner name.
        return "SELECT a.\"NAME\", b.\"COLID\",  d.\"COLID\", b.\"TEXT\", d.\"ID\"  "
                + "FROM ss7_sysobjects a, ss7_sysobjects a2, ss7_syscomments b, ss7_sysusers c,  "
                + "ss7_sysconstraints d, ss7_sysdatabases dd " + " WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid  and "
                + "dd.dbid = a2.db_id and dd.dbid = b.db_id and dd.dbid = c.db_id  and d.db_id = dd.dbid and a.\"XTYPE\"='C' "
                + " AND a.\"ID\" = b.\"ID\"  " + "AND a.\"UID\" = c.\"UID\"   "
                + "AND d.\"CONSTID\" = a.\"ID\"  AND d.\"COLID\" <> 0 " + "AND a.parent_obj = a2.id and a2.name= ?  "
                + "AND c.name = ? ";
    }

    @Override
    protected String captureRulesString(String databaseName) {
        // Keeps only columns of the named user table whose DOMAIN value is above zero, ordered by
        // COLID; bind order is database name, table name, then owner name.
        return " SELECT DISTINCT a.\"NAME\",  b.\"NAME\", b.\"COLID\", b.\"DOMAIN\"  "
                + "FROM ss7_sysobjects a, ss7_syscolumns b, ss7_sysusers c, ss7_sysdatabases d  "
                + "WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and d.dbid = c.db_id "
                + " and a.\"NAME\" = ? AND c.name = "
                + "? " + " AND a.\"XTYPE\" = 'U'  " + "AND b.\"ID\" = a.\"ID\"  " + "AND c.\"UID\" = a.\"UID\"  "
                + "AND b.\"DOMAIN\" >  0  " + "ORDER BY b.\"COLID\" ";
    }

    @Override
    protected String captureRulesTextString(String databaseName) {
        // The second placeholder is an object ID, so the rule text is fetched one object at a time
        // after the rules query.
        return " SELECT \"TEXT\" FROM ss7_syscomments a, ss7_sysdatabases d  WHERE d.name=? and "
                + "d.db_id=1 and a.db_id = d.dbid  and " + "a.\"ID\" = ? ";
    }

    @Override
    protected String captureViewOuterString(String databaseName) {
        // category 0 limits the list to views with that category value; bind order is database
        // name, then owner name.
        return "SELECT a.id, a.name  " + "FROM ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d  "
                + "WHERE  d.name=? and d.db_id=1 and a.db_id " + "= d.dbid  and d.dbid = b.db_id and a.\"XTYPE\"='V'  "
                + "AND a.\"UID\" = b.\"UID\"  and b.name=? and a.category=0 ";
    }

    @Override
    protected String captureViewInnerString(String databaseName) {
        // A view's text can span several comments rows, so ordering by COLID lets the caller join
        // the chunks in the right sequence; bind order is database name, then view ID.
        return "SELECT a.\"NAME\", b.\"COLID\", b.text  FROM ss7_sysobjects a, "
                + "ss7_syscomments b, ss7_sysdatabases d  WHERE d.name=? " + "and d.db_id=1 and a.db_id = d.dbid  and  d.dbid = b.db_id "
                + "and a.\"ID\" = ? and a.\"XTYPE\"='V' AND a.\"ID\" = b.\"ID\" "
                + " AND a.\"ID\" = b.\"ID\" and a.category=0 ORDER BY b.\"COLID\" ";
    }

    @Override
    protected String captureStoredProgramOuterString(String databaseName) {
        // The object-type filter comes from the superclass fragment; bind order is database name,
        // then owner name.
        return " SELECT a.\"NAME\", a.\"ID\"  " + "FROM  ss7_sysobjects a, ss7_sysusers b, ss7_sysdatabases d  "
                + "WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and " + getWhereForStoredPrograms()
                + " AND a.\"UID\" = b.\"UID\"  " + " AND a.category = 0 " + " AND b.\"NAME\" = ?";
    }

    @Override
    protected String captureStoredProgramInnerString(String databaseName, String extraCondition) {
        // extraCondition is appended directly after "a.category = 0", so it must be empty or begin
        // with a connector such as AND for the SQL to stay valid. Text chunks come back in colid
        // order.
        return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text, a.xtype  "
                + " FROM   ss7_sysobjects a, ss7_syscomments b, ss7_sysdatabases d "
                + " WHERE d.name=? and d.db_id=1 and a.db_id = d.dbid  and d.dbid = b.db_id and a.\"ID\" = ? AND "
                + getWhereForStoredPrograms() + " AND a.\"ID\" = b.\"ID\"  " + " AND a.category = 0 " + extraCondition + " "
                + "order by b.colid";
    }

    @Override
    protected String captureTriggersString(String databaseName) {
        // The owner check applies to the parent table d, not the trigger itself; ordering by
        // trigger ID and then colid keeps each trigger's text chunks consecutive. Bind order is
        // database name, owner name, then table name.
        return " SELECT a.\"NAME\", a.\"ID\", b.colid, b.text  "
                + "FROM   ss7_sysobjects a,  ss7_syscomments b, ss7_sysusers c,  "
                + "ss7_sysobjects d, ss7_sysdatabases dd " + "WHERE dd.name=? and dd.db_id=1 and a.db_id = dd.dbid  and "
                + "dd.dbid = b.db_id and dd.dbid = c.db_id and " + "dd.dbid = d.db_id and  a.\"XTYPE\" = 'TR' "
                + " AND a.\"ID\" = b.\"ID\"   " + "AND d.\"UID\" = c.\"UID\"   " + "AND a.category = 0  " + "AND c.\"NAME\" = ? " + " AND d.\"NAME\" = ? "
                + " AND a.parent_obj=d.id " + " order by a.\"ID\", b.colid";
    }

    @Override
    protected String captureRolesString(String databaseName) {
        // Pairs each row flagged as a SQL role (b) with the user whose UID equals the role's
        // altuid (a), returning the role name first.
        return "select b.name, a.name from ss7_sysusers a, ss7_sysusers b, ss7_sysdatabases d "
                + "where  d.name=? and d.db_id=1 and a.db_id = d.dbid and " + " d.dbid = b.db_id and "
                + "b.issqlrole=1 and b.altuid=a.\"UID\" ";
    }

    @Override
    protected String getColumnNameString(String databaseName) {
        // Resolves a column name from its position; bind order is database name, owner name, table
        // name, then column ID.
        return "select a.name from ss7_syscolumns a, ss7_sysobjects b, ss7_sysusers c, ss7_sysdatabases d "
                + " where a.id = b.id and b.\"UID\" = c.\"UID\" and d.name = ? and d.db_id=1 and a.db_id = d.dbid "
                + "and " + " b.db_id = d.dbid and c.db_id = d.dbid and c.name = ? " + " and b.name = ? and a.colid = ? ";

    }

    /**
     * Setting m_online to false before any capture step runs keeps the shared capture code and the
     * privilege helpers on their offline paths.
     */
    public SQLServer7CaptureObjectsOfflineCapturer(MigrationStorer storer, Connection repositoryConnection) {
        m_online = false;
        setStorer(storer);
        m_repositoryConnection = repositoryConnection;
    }
    
    @Override
    protected void capturePrivileges(Connection srcConn, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> rGroups,
			MdGroup group, MdUser user) throws SQLException, PersistenceException {
    	// The srcConn and storer arguments are not used; the helper reads from the repository
    	// connection and writes through the storer held by this object, and a new helper is
    	// created on each call.
    	SQLServer7OfflineCapturerPrivilegeExtra helper = new SQLServer7OfflineCapturerPrivilegeExtra();
		helper.capturePrivileges(getRepositoryConnection(), getStorer(), context, rGroups, group, user, m_online);
	}
    
    @Override
    protected void captureRoleMembership(Connection srcConn, MigrationStorer storer,
			CaptureContext context, ArrayList<MdGroup> rGroups) throws SQLException, PersistenceException {
    	// Like privilege capture, this reads role membership from the repository connection and
    	// passes the offline flag through to the helper.
    	SQLServer7OfflineCapturerPrivilegeExtra helper = new SQLServer7OfflineCapturerPrivilegeExtra();
		helper.captureRoleMembership(getRepositoryConnection(), getStorer(), context, rGroups, m_online);
	}

    @Override
    public String getModelName() throws CaptureException {
        // No model name is supplied in offline mode; callers receive null.
        return null;
    }

    @Override
    public String getSourceURL() throws CaptureException {
        // Returns a fixed path string as the source location, since no live server URL exists in
        // offline mode.
        return "/tmp/sqlserver7";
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
    public void setRepositoryConnection(Connection repositoryConnection) {
        m_repositoryConnection = repositoryConnection;
    }

	@Override
	protected String captureCommentsString() {
		// Unlike the other queries, this one does not join the databases table; it filters on the
		// inherited OfflineDbId constant written into the text, and binds the object id and then
		// smallid.
		return "select value from ss7_sysproperties where id=? and smallid=? and db_id = " + OfflineDbId;
	}
}
