/*
 * Builds the two SQL Server catalog queries used to capture privileges. One lists the table-level
 * INSERT, UPDATE, DELETE, SELECT and REFERENCES grants given to a grantee, and the other lists the
 * members of a database role. Both put the database name inside square brackets after escaping it,
 * and each leaves one ? placeholder for the caller to bind.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

public class SQLServer2005OnlineCapturerPrivilegeExtra extends
		SQLServer2005AbstractCapturerPrivilegeExtra {
	@Override
	protected String capturePrivilegesString(String sourceSchemaName) {
		String quotedName = escapeBrackets(sourceSchemaName);
		// Reads the named database's INFORMATION_SCHEMA.TABLE_PRIVILEGES view, and the ? binds to
		// the grantee.
		return "select GRANTOR, TABLE_SCHEMA, TABLE_NAME, " +
				"PRIVILEGE_TYPE, IS_GRANTABLE from " +
				"[" + quotedName + "]" +
				".INFORMATION_SCHEMA" +
					".TABLE_PRIVILEGES where (PRIVILEGE_TYPE = 'INSERT' OR " +
						"PRIVILEGE_TYPE "+
					"= 'UPDATE' OR  PRIVILEGE_TYPE = 'DELETE' OR " +
					"PRIVILEGE_TYPE = "+
					"'SELECT' OR PRIVILEGE_TYPE = 'REFERENCES') AND " +
					"GRANTEE = ? " ;
	}

	@Override
	protected String captureRoleMembershipString(String sourceSchemaName) {
		String quotedName = escapeBrackets(sourceSchemaName);
		// The ? binds to the role name: owner is the role, and member is each principal linked to
		// it through database_role_members.
		return "use [" + quotedName + "] " +
			"select distinct " +  // get the members of the given role
				"member.name from " +
			"[" + quotedName + "]" +
			".sys.database_principals owner,  " +
			"[" + quotedName + "]" +
			".sys.database_principals member,  [" +
			quotedName + "]" +
				".sys.database_role_members j " +
				"where owner.name = ? and " +
				"owner.principal_id = j.role_principal_id and member." +
				"principal_id = j.member_principal_id ";
	}

	// Escapes a closing bracket so the name stays inside a [bracketed] identifier.
	private static String escapeBrackets(String name) {
		// Doubling ] keeps it literal, so a name like a]b becomes a]]b, and null is returned as
		// null.
		return name == null ? null : name.replace("]", "]]");
	}
}
