/*
 * Builds the live-server forms of the privilege and role-membership queries, reading each catalog
 * table inside the named database through [db]..table names. The database name is written into the
 * SQL after escapeBracketed doubles every ], so "a]b" becomes [a]]b]. The only bind parameter is
 * the user or role name.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

public class SQLServer7OnlineCapturerPrivilegeExtra extends
		SQLServer7AbstractCapturerPrivilegeExtra {
	
	protected  String  capturePrivilegesString(String database) {
		// The escaped name is reused in the use statement and in every three-part table name.
		String db = escapeBracketed(database);
		String query= 
			new StringBuilder()
			.append("use [").append(db).append("] select DISTINCT ")
			.append(" case a.protecttype when 204 then 'GRANT_W_GRANT' when 205 then 'GRANT' ")
			.append(" when 206 then 'DENY' END,")
			.append(" case a.action when 26 then 'REFERENCES' ")
			.append(" when 193 then 'SELECT' when 195 then 'INSERT' ")
			.append(" when 196 then 'DELETE' when 197 then 'UPDATE' when 198 then 'CREATE TABLE' ")
			.append(" when 203 then 'CREATE DATABASE' ")
			.append(" when 207 then 'CREATE VIEW' ")
			.append(" when 222 then 'CREATE PROCEDURE' ")
			.append(" when 224 then 'EXECUTE' ")
			.append(" when 228 then 'BACKUP DATABASE' when 233 then 'CREATE DEFAULT' when 235 then 'BACKUP LOG' ")
			.append(" when 236 then 'CREATE RULE' END , ")
			.append(" a.id, c.type, b.name, d.name, c.name, e.name, a.columns")
			.append(" from [").append(db).append("]..sysprotects a, [").append(db).append("]..sysusers b, ")
			.append(" [").append(db).append("]..sysobjects c ")
			.append(", [").append(db).append("]..sysusers d, ")
			.append(" [").append(db).append("]..sysusers e ")			
			.append("where  a.action != 26 ")
			.append(" and b.name= ? ")
			.append(" and a.uid= b.uid and d.uid = a.grantor and e.uid = c.uid and c.id = a.id and ")
			.append(" OBJECTPROPERTY(a.id, 'IsMsShipped') = 0")
		.toString();
		return query;
	}	
	protected  String  captureRoleMembershipString(String database) {
		String db = escapeBracketed(database);
		String query=new StringBuilder()
		.append("SELECT b.name ")	
		.append(" FROM [").append(db).append("]..sysmembers a, [").append(db).append("]..sysusers b, ")
		.append(" [").append(db).append("]..sysusers c ")			
		.append(" WHERE a.memberuid = b.uid ")
		.append(" AND a.groupuid = c.uid and c.name=? ")
		.toString();
		return query;
	}

	// doubles ']' so the name stays inside its [ ] delimiters
	private static String escapeBracketed(String name) {
		// Null stays null, and StringBuilder.append then writes the text "null" into the query.
		return name == null ? null : name.replace("]", "]]");
	}

}
