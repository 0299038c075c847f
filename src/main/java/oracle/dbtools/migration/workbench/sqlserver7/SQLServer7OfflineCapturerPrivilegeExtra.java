/*
 * Supplies the offline forms of the privilege and role-membership queries. They read SQL Server 7
 * catalog rows copied into ss7_-prefixed repository tables, where each row carries the db_id of
 * its source database. The database argument is not spliced into either query; the database name
 * is bound at the first ? instead.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

public class SQLServer7OfflineCapturerPrivilegeExtra extends
		SQLServer7AbstractCapturerPrivilegeExtra {
	
	/**
	 * The first ? takes the database name matched in the ss7_sysdatabases rows with db_id 1, and
	 * the second takes the user or role name. protecttype and action codes become keywords, e.g.
	 * 205 and 193 give GRANT and SELECT. The a.action != 26 filter removes REFERENCES rows.
	 */
	protected  String  capturePrivilegesString(String database) {
		String query="select DISTINCT " +
	" case a.protecttype when 204 then 'GRANT_W_GRANT' when 205 then 'GRANT' " +
	" when 206 then 'DENY' END," +
	" case a.action when 26 then 'REFERENCES' " +
	" when 193 then 'SELECT' when 195 then 'INSERT' " +
	" when 196 then 'DELETE' when 197 then 'UPDATE' when 198 then 'CREATE TABLE' " +
	" when 203 then 'CREATE DATABASE' " +
	" when 207 then 'CREATE VIEW' " +
	" when 222 then 'CREATE PROCEDURE' " +
	" when 224 then 'EXECUTE' " +
	" when 228 then 'BACKUP DATABASE' when 233 then 'CREATE DEFAULT' when 235 then 'BACKUP LOG' " +
	" when 236 then 'CREATE RULE' END , " +
	" a.ID, c.type, b.name, d.name, c.name, e.name, a.columns" +
	" from ss7_sysprotects a, ss7_sysusers b, ss7_sysobjects c " +
	", ss7_sysusers d,  ss7_sysusers e " +
	" where a.db_id = (select dd.dbid from ss7_sysdatabases dd where dd.name=? and dd.db_id=1) " +
	" and a.db_id = b.db_id and c.db_id = a.db_id and a.db_id = d.db_id and a.db_id = e.db_id " +
	" and a.action != 26 " +
	" and b.name= ? " +
	" and a.\"UID\"= b.\"UID\" and d.\"UID\" = a.grantor and e.\"UID\" = c.\"UID\" and c.id = a.id ";
		return query;
	}	
	/**
	 * The first ? takes the database name and the second the role name. The query returns the name
	 * of each member of that role within the same db_id.
	 */
	protected  String  captureRoleMembershipString(String database) {
		String query="SELECT b.name " + 
		" FROM ss7_sysmembers a, ss7_sysusers b,  ss7_sysusers c " + 
		" WHERE a.db_id = (select dd.dbid from ss7_sysdatabases dd where dd.name=? and dd.db_id=1) " + 
		" and a.db_id = b.db_id and a.memberuid = b.\"UID\" " + 
		" AND a.db_id = c.db_id and a.groupuid = c.\"UID\" and c.name=? ";
		return query;
	}

}
