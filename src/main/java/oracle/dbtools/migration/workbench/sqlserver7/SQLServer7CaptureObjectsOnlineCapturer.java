/*
 * Builds the T-SQL text that the superclass runs against a SQL Server 7 source to read users,
 * tables, columns, keys, indexes, constraints, rules, views, stored programs, triggers and roles
 * from the system tables. Privilege and role-membership capture go to
 * SQLServer7OnlineCapturerPrivilegeExtra. Every query qualifies the system tables with a bracketed
 * database name. Values known up front, such as object ids, are concatenated as literals, while
 * owner and object names are left as ? parameters for the caller to bind. The constructor marks
 * the instance online and stores the storer and repository connection that the accessors at the
 * end return.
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

public class SQLServer7CaptureObjectsOnlineCapturer extends SQLServer7AbstractCapturer{
	private static SQLServer7CaptureQueries s_captureQueries;
	
	@Override
	protected String getShowUsersInDatabase(String dbName) {
		// The legacy =* operator is a right outer join, so each qualifying sysusers row is
		// returned even when no login matches, and then the first column is NULL. The name tests
		// drop the sys and INFORMATION_SCHEMA users.
		return "use ["+dbName+"] SELECT l.name, u.name, u.uid FROM ["+dbName+"]..sysusers u, master..syslogins l "+
		" where l.suid  =* u.suid and u.uid < 16384 and u.uid<>u.gid and u.name <> 'sys' and "+ 
		" u.name <> 'INFORMATION_SCHEMA' ";
	};
	
	@Override
	protected String andExistsTablesOrProcedures(String dbName) {
		// The fragment starts with and and refers to the alias u, so it only works when appended
		// to a query that aliases sysusers as u, such as the one from getShowUsersInDatabase. It
		// keeps a user only when at least one sysobjects row owned by that uid has IsMSShipped
		// equal to 0.
		return " and exists (select 1 from ["+dbName+"]..sysobjects o where ObjectProperty(o.id, "+ 
		"'IsMSShipped') = 0 and o.uid=u.uid) ";
   };
   
   @Override
   protected String getDatabasesString() {
    // db_name() is the connection's current database, so this yields at most one row: the database
    // the connection is using.
    return "select name from master..sysdatabases where name = db_name() ";
   };
   
   @Override
   protected String getTablesString(String dbName) {

    // The single ? is the owner name. Type U limits rows to user tables, each returned with the
    // object id that per-table methods such as getColumnsString take.
    return "SELECT a.name , a.id FROM ["+dbName+"]..sysobjects a, ["+dbName+"]..sysusers b"+
    " WHERE b.name=? and "+
    " a.xtype='U' "+
    " and b.uid = a.uid ";
   };

   @Override
   protected String getColumnsString(String dbName, int objectId) {

    // objectId is embedded as a literal, so only that table's columns come back, in colid order.
    // The join to systypes on xusertype supplies the type name in the fifth column.
    return "select DISTINCT a.name, b.name,  c.name, c.colid, d.name,  c.length, c.prec, c.scale, c.status, "+ 
					" c.xusertype, c.xtype, c.cdefault, "+
				" UPPER(a.name) from ["+dbName+"]..sysobjects a, ["+dbName+"]..sysusers b, ["+dbName+"]..syscolumns c, "+
					" ["+dbName+"]..systypes d"+
					" where a.xtype='U' "+
					" and a.id = "+objectId+" and b.uid = a.uid "+
					" and a.id = c.id "+
					" and d.xusertype = c.xusertype "+
					" order by UPPER(a.name), c.colid ";
   }
   
   @Override
   protected String getBaseTypeString(String dbName, int xUserType) {
    // Sorting by usertype puts the lowest usertype first when several systypes rows share the
    // given xusertype.
    return " SELECT a.name "+ 
        " FROM ["+dbName+"]..systypes a "+
        " WHERE a.xusertype = "+xUserType+
        " ORDER BY a.usertype ";
   }
   
   @Override
   protected String getColumnDefaultString(String dbName, int defaultId) {
    // An encrypted default yields a readable placeholder comment instead of its text; the same
    // CASE appears in every query below that reads syscomments.
    return "SELECT CASE WHEN (a.encrypted = 1) then '/* ddl not accessible */' else a.text end "+
      "FROM ["+dbName+"]..syscomments a "+
      " WHERE a.id = "+defaultId;
   }
   
   @Override
   protected String getCaptureIndexString(String dbname) {
       // Bind the owner name first, then the object name. keycnt > 0 skips entries with no key
       // columns, and the indid range excludes 0 and 255. The type filter and the remaining index
       // filter come from getXTypeWhereInIndex and getForCaptureIndex.
       return " SELECT i.id, i.indid, i.name, "+
               "         i.status, o.name, o.id "+
               " FROM  [" + dbname+ "]..sysindexes i, [" + dbname + "]..sysobjects o,  [" + dbname + "]..sysusers u "+
               " WHERE " +
               getXTypeWhereInIndex() +
               " AND   o.id = i.id        "+
               " AND   i.keycnt > 0           "+
               " AND   o.uid = u.uid      "+
               " AND   i.indid >0 and i.indid < 255 "+
               " AND " + getForCaptureIndex() +
  " AND   u.name = ? AND o.name = ? ";
   };
   
   /* 
    * capture primary key
    */
   @Override
   protected String getPrimaryKeyString(String dbname) {

    // Matches only on the constraint name bound to ?, not on its owner. Type K restricts the match
    // to key constraint objects.
    return"SELECT * FROM [" + dbname + "]..sysobjects"+
       " WHERE name = ?"+
    " AND type = 'K' ";
   }
   
   @Override
   protected String getIndexString(String dbname, int id, int index_id) {
    // Both ids are literals, and each row pairs a key position keyno with the column name for that
    // one index.
    return " SELECT a.keyno, b.name "+
      " FROM [" + dbname + "]..sysindexkeys a , [" + dbname + "]..syscolumns b "+
      " WHERE a.id = "+id+
      " AND b.id = a.id "+
      " AND b.colid = a.colid "+
      " AND a.indid = "+index_id;
   }
   
   @Override
   protected String captureUniqueAndPrimaryKeysString(String dbname) {
    // Bind the table name first, then the owner name. The key constraint a is matched to its index
    // b by name and by parent table, so each row is one key column. Ordering by a.id then keyno
    // keeps each constraint's columns together and in key order.
    return " SELECT a.name, a2.name, "+
      " a.id, c.keyno, d.name, c.id ,b.indid , a.xtype ,a.status "+
      " FROM [" + dbname + "]..sysobjects a2, [" + dbname + "]..sysobjects a, [" + dbname + "]..sysindexes b,"+
      " [" + dbname + "]..sysindexkeys c, [" + dbname + "]..syscolumns d,"+
      " [" + dbname + "]..sysusers e "+
      " WHERE a.type='K' AND a2.id = a.parent_obj "+
      " AND a.name=b.name and a2.name = ? "+
      " and e.name = ? AND c.id = b.id AND c.indid = b.indid "+
      " and  b.id=a.parent_obj "+
      " AND d.id = c.id  AND d.colid = c.colid  AND e.uid = a.uid "+
      " AND "+getXTypeWhere() +
        " ORDER BY a.id, c.keyno";
   }
   
   @Override
   protected String captureForeignKeysString(String dbname) {
    // Bind the referencing table name first, then its owner. keycnt tells how many of the sixteen
    // fkeyN and rkeyN column-id slots are filled, counting from 1. Alias e checks the table's
    // owner, while c only joins the constraint's owner.
    return " select b.name, a.fkeyid, a.rkeyid, a.keycnt, "+
    " a.fkey1, a.fkey2, a.fkey3, a.fkey4, a.fkey5, a.fkey6, "+
    " a.fkey7, a.fkey8, a.fkey9, a.fkey10, a.fkey11, a.fkey12, "+
    " a.fkey13, a.fkey14, a.fkey15, a.fkey16, "+
    " a.rkey1, a.rkey2, a.rkey3, a.rkey4, a.rkey5, a.rkey6, "+
    " a.rkey7, a.rkey8, a.rkey9, a.rkey10, a.rkey11, a.rkey12, "+
    " a.rkey13, a.rkey14, a.rkey15, a.rkey16 "+
    " from ["+ dbname + "]..sysreferences a, ["+ dbname + "]..sysobjects b,"+
    " ["+ dbname + "]..sysobjects b2, ["+ dbname + "]..sysusers c, ["+ dbname + "]..sysusers e "+
    " where a.fkeyid = b2.id and b2.name = ? "+
    " and e.uid=b2.uid and e.name= ? "+
      " and b.id = a.constid "+
      " and b.xtype = 'F' "+
      " and b.uid = c.uid ";
   }
   
   @Override
   protected String getTableNameAndUserString(String dbname, int id) {
    // Resolves a single object id, given as a literal, to its name and owner name; for example, an
    // rkeyid from the foreign key query gives the referenced table.
    return "SELECT a.name , b.name "+
       " FROM ["+dbname+"]..sysobjects a, ["+dbname+"]..sysusers b"+
     " WHERE a.id="+id+
    " and b.uid = a.uid ";
   }
   
   @Override
   protected String captureTableLevelCheckConstraintString(String dbname) {
    // Bind the table name first, then the owner. A sysconstraints colid of 0 selects checks not
    // tied to one column; the column-level query below differs only in using colid <> 0.
    return "SELECT a.name, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, d.id"+
      " FROM ["+dbname+"]..sysobjects a, ["+dbname+"]..sysobjects a2, ["+dbname+"]..syscomments b,"+
      " ["+dbname+"]..sysusers c,"+
      " ["+dbname+"]..sysconstraints d "+
      " WHERE a.xtype='C' "+
      " AND a.id = b.id "+
      " AND a.uid = c.uid  "+
      " AND d.constid = a.id "+
      " AND d.colid = 0 AND a.parent_obj = a2.id and a2.name= ? "+
      " AND c.name = ? ";
   };
   
   @Override
   protected String captureColumnLevelCheckConstraintString(String dbname) {
    // Uses the same joins and bind order as the table-level query and adds both the comment chunk
    // colid and the constrained column's colid.
    return "SELECT a.name, b.colid,  d.colid, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, d.id"+
      " FROM ["+dbname+"]..sysobjects a, ["+dbname+"]..sysobjects a2, ["+dbname+"]..syscomments b,"+
      " ["+dbname+"]..sysusers c,"+
      " ["+dbname+"]..sysconstraints d "+
      " WHERE a.xtype='C' "+
      " AND a.id = b.id "+
      " AND a.uid = c.uid  "+
      " AND d.constid = a.id "+
      " AND d.colid <> 0 AND a.parent_obj = a2.id and a2.name= ? "+
      " AND c.name = ? ";
   }
   
   @Override
   protected String captureRulesString(String dbname){
    // Bind the table name first, then the owner. Only columns with a positive domain are returned,
    // one row per column in colid order.
    return " SELECT DISTINCT a.name,  b.name, b.colid, b.domain "+ 
        " FROM ["+dbname+"]..sysobjects a, ["+dbname+"]..syscolumns b, [" + dbname + "]..sysusers c"+
        " WHERE a.name = ? AND c.name = ? "+
        " AND a.xtype = 'U' "+
        " AND b.id = a.id "+
        " AND c.uid = a.uid "+
        " AND b.domain >  0 "+
        " ORDER BY b.colid ";
   }
   
   @Override
   protected String captureRulesTextString(String dbname) {
    // The single ? is an object id in syscomments, and a long text can come back as several rows.
    return " SELECT CASE WHEN (encrypted = 1) then '/* ddl not accessible */' else text end"+
    " FROM [" +dbname+ "]..syscomments "+
              " WHERE id = ? ";
   } 
   
   @Override
   protected String captureViewOuterString(String dbname) {
    // Bind the owner name. Each returned id is the value that captureViewInnerString binds to its
    // ?.
    return "SELECT a.id, a.name "+
        " FROM [" + dbname + "]..sysobjects a, [" + dbname + "]..sysusers b "+
        " WHERE a.xtype='V' "+
        " AND a.uid = b.uid "+
        " and b.name=? and a.category=0 ";
   }
   
   @Override
   protected String captureViewInnerString(String dbname) {
    // syscomments stores a long definition as several rows, so ordering by colid lets the chunks
    // be joined back into the full view text.
    return "SELECT DISTINCT a.name, b.colid, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end "+
      " FROM [" + dbname + "]..sysobjects a, [" + dbname + "]..syscomments b "+
      " WHERE a.id = ? and a.xtype='V'"+
      " AND a.id = b.id "+
      " AND a.id = b.id and a.category=0 ORDER BY b.colid ";
   }
   
   @Override
   protected String captureStoredProgramOuterString(String dbname) {
    // Bind the owner name; getWhereForStoredPrograms supplies the object-type condition shared
    // with the inner query.
    return " SELECT a.name, a.id "+
        " FROM   [" + dbname + "]..sysobjects a, [" + dbname + "]..sysusers b  "+
        " WHERE  " +
        getWhereForStoredPrograms() +
        " AND a.uid = b.uid  "+
        " AND a.category = 0 "+
        " AND b.name = ? ";
   }
   
   @Override
   protected String captureStoredProgramInnerString(String dbname, String constraint) {
    // constraint is spliced in verbatim between the category filter and ORDER BY, so it must be
    // empty or a complete condition that starts with AND.
    return " SELECT a.name, a.id, b.colid, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end, a.xtype  "+
        " FROM   [" + dbname + "]..sysobjects a, [" + dbname + "]..syscomments b "+
        " WHERE  a.id = ? AND "+
        getWhereForStoredPrograms()+
        " AND a.id = b.id  "+
        " AND a.category = 0 "+
        constraint+
        " order by b.colid ";
   }
   
   @Override
   protected String captureTriggersString(String dbname){
    // Bind the owner name first, then the table name; both are matched on the parent table d.
    // Ordering by trigger id and then colid keeps each trigger's text chunks together and in
    // order.
    return " SELECT a.name, a.id, b.colid, CASE WHEN (b.encrypted = 1) then '/* ddl not accessible */' else b.text end "+
    " FROM   ["+ dbname + "]..sysobjects a, ["+ dbname +"]..syscomments b, ["+ dbname +"]..sysusers c,  "+
    "["+ dbname +"]..sysobjects d "+
        " WHERE  a.xtype = 'TR' "+
        " AND a.id = b.id  "+
        " AND d.uid = c.uid  "+
        " AND a.category = 0 "+
        " AND c.name = ? "+
        " AND d.name = ? "+
        " AND a.parent_obj=d.id "+
        " order by a.id, b.colid";
       }
   
   @Override
   protected String captureRolesString(String dbname) {
     // Role b, which has issqlrole 1, is paired with the user a whose uid equals the role's
     // altuid. The first column is the role name.
     return "select b.name, a.name from [" + dbname + "]..sysusers a, [" + dbname + "]..sysusers b where b.issqlrole=1 "+
            "and b.altuid=a.uid ";
   }
   
   @Override
   protected String captureCommentsString() {
    // for now don't migrate comments
    return null;
   }
   
   @Override
   protected String getColumnNameString(String dbname) {
     return "select a.name from ["+dbname+"]..syscolumns a, ["+dbname+"]..sysobjects b, " +
     "["+dbname+"]..sysusers c where a.id = b.id and b.uid = c.uid and c.name = ? "+
     " and b.name = ? and a.colid = ? ";
   }
   
   @Override
   protected void capturePrivileges(Connection sourceConnection, MigrationStorer storer, CaptureContext captureContext,
    ArrayList<MdGroup> groups, MdGroup owner, MdUser user) throws SQLException, PersistenceException {
    // A new helper is created on each call. It gets the repository connection and storer from the
    // accessors rather than the sourceConnection argument, plus the m_online flag.
    SQLServer7OnlineCapturerPrivilegeExtra cpe = new SQLServer7OnlineCapturerPrivilegeExtra();
    cpe.capturePrivileges(getRepositoryConnection(), getStorer(), captureContext, groups, owner, user, m_online);
   }
   
   @Override
   protected void captureRoleMembership(Connection sourceConnection, MigrationStorer storer, CaptureContext captureContext,
    ArrayList<MdGroup> groups) throws SQLException, PersistenceException {
    SQLServer7OnlineCapturerPrivilegeExtra cpe = new SQLServer7OnlineCapturerPrivilegeExtra();
    // Delegates the same way as capturePrivileges, except that the storer argument is forwarded
    // directly.
    cpe.captureRoleMembership(getRepositoryConnection(), storer, captureContext, groups, m_online);
   }
   
	public SQLServer7CaptureObjectsOnlineCapturer(MigrationStorer storer, Connection repoconn) {
     super();
     // m_online is passed to every privilege helper call, so it is set here, before any capture
     // can run.
     m_online=true;
     setStorer(storer);
     this.m_repositoryConnection=repoconn;
	}


   @Override
   public String getSourceURL() throws CaptureException {
     // Returns a fixed path whatever the connection is.
     return "/tmp/sqlserver7";
   }

   @Override
   public void setStorer (MigrationStorer storer) {
     this.m_storer = storer;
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
  public void setRepositoryConnection(Connection conn) {
    this.m_repositoryConnection = conn;
  }
	@Override
	public String getModelName() throws CaptureException {
		// No model name is built here; SQLServer7Capturer derives its own from the source
		// connection.
		return null;
	}
}
