/*
 * Adapts the SQL Server 7 online capturer to SQL Server 2000 by overriding its hooks to return SQL
 * text and WHERE fragments for users, tables, indexes, stored programs and comments. Privilege and
 * role-membership capture go to a fresh SQLServer7OnlineCapturerPrivilegeExtra on each call, which
 * gets the repository connection and the online flag. The constructor must run first, because it
 * sets the storer, the repository connection and m_online that those calls read.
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
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7CaptureObjectsOnlineCapturer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7OnlineCapturerPrivilegeExtra;

public class SQLServer2000CaptureObjectsOnlineCapturer extends SQLServer7CaptureObjectsOnlineCapturer {

	private static SQLServer2000CaptureQueries s_captureQueries;

	@Override
	protected String getShowUsersInDatabase(String databaseName) {
		// The old-style =* outer join keeps every database user, so a user with no matching login
		// comes back with a null login name. The database name is bracketed and concatenated both
		// into the leading use statement and into the table prefix.
		return "use ["+databaseName+"] SELECT l.name, u.name, u.uid FROM ["+databaseName+"]..sysusers u, master..syslogins l "
				+ " where l.sid  =* u.sid and u.uid < 16384 and u.uid<>u.gid ";
	}

	@Override
	protected String andExistsTablesOrProcedures(String databaseName) {
		// Appended to the user query to keep only users (alias u) who own at least one object
		// whose IsMSShipped property is 0.
		return " and exists (select 1 from ["+databaseName+"]..sysobjects o where ObjectProperty(o.id, "
		+"'IsMSShipped') = 0 and o.uid=u.uid) ";
	}

	@Override
	protected String getXTypeWhere() {
		 // Type 'U' limits rows to user tables, and the alias a2 must match the caller's query.
		 return  " a2.xtype = 'U' ";
	}

	@Override
	protected String getXTypeWhereInIndex() {
		return  " o.xtype = 'U' ";
	}

	@Override
	protected String getForCaptureIndex() {
		// In LIKE, the underscore is itself a one-character wildcard, so this also drops names
		// that merely fit that pattern.
		return	" i.name NOT LIKE '_WA_Sys%' ";
	}

	@Override
	protected String getWhereForStoredPrograms() {
		 // Procedures (P) plus scalar (FN), table-valued (TF) and inline (IF) functions.
		 return " ( a.xtype = 'P' OR a.xtype = 'FN' OR a.xtype = 'TF' OR a.xtype = 'IF') ";
	}

	@Override
	protected void capturePrivileges(Connection connection,
	MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> list, MdGroup group,MdUser user)
	throws SQLException, PersistenceException {
		// The connection and storer parameters are not used, and the helper gets
		// getRepositoryConnection() and getStorer() instead.
		SQLServer7OnlineCapturerPrivilegeExtra ex = new SQLServer7OnlineCapturerPrivilegeExtra();
		ex.capturePrivileges( getRepositoryConnection(), getStorer(), context, list, group, user, m_online);
	}

	@Override
	protected void captureRoleMembership(Connection connection,
	MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> list) throws SQLException,
	PersistenceException {
		SQLServer7OnlineCapturerPrivilegeExtra ex = new SQLServer7OnlineCapturerPrivilegeExtra();
		// Unlike capturePrivileges, this passes the storer argument rather than getStorer().
		ex.captureRoleMembership(getRepositoryConnection(), storer, context, list, m_online);
	}

	@Override
	public String getModelName() throws CaptureException {
	return null;
	}

	public SQLServer2000CaptureObjectsOnlineCapturer(MigrationStorer storer, Connection m_repositoryConnection) {
	super(storer, m_repositoryConnection);
	// Both privilege helpers receive this flag.
	m_online = true;
	setStorer(storer);
	this.m_repositoryConnection = m_repositoryConnection;
	}


	@Override
	public String getSourceURL() throws CaptureException {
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
	public void setRepositoryConnection(Connection m_repositoryConnection) {
	this.m_repositoryConnection = m_repositoryConnection;
	}
	
	@Override
	protected String captureCommentsString() {
		// The caller binds the two placeholders to the object id and smallid.
		return "select value from sysproperties where id=? and smallid=?" ;
	}

	
}
