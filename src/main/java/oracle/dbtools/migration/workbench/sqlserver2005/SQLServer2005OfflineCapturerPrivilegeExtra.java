package oracle.dbtools.migration.workbench.sqlserver2005;

/**
 * The offline queries of SQL Server 2005 and 2008 privileges and role
 * membership, over the SS2K5_ copies of INFORMATION_SCHEMA.TABLE_PRIVILEGES,
 * sys.database_principals and sys.database_role_members. Parameter 1 is the
 * database, 2 the grantee or the role.
 */
public class SQLServer2005OfflineCapturerPrivilegeExtra extends
		SQLServer2005AbstractCapturerPrivilegeExtra {
	@Override
	protected String capturePrivilegesString(String sourceSchemaName) {
		return "select p.GRANTOR, p.TABLE_SCHEMA, p.TABLE_NAME, " +
				"p.PRIVILEGE_TYPE, p.IS_GRANTABLE from SS2K5_TABLE_PRIVILEGES p, SS2K5_DATABASES d " +
				"where d.name = ? and d.db_id = 1 and p.db_id = d.database_id and " +
				"p.PRIVILEGE_TYPE in ('INSERT', 'UPDATE', 'DELETE', 'SELECT', 'REFERENCES') and " +
				"p.GRANTEE = ? ";
	}

	@Override
	protected String captureRoleMembershipString(String sourceSchemaName) {
		return "select distinct m.name from SS2K5_DATABASE_PRINCIPALS r, SS2K5_DATABASE_PRINCIPALS m, " +
				"SS2K5_DATABASE_ROLE_MEMBERS j, SS2K5_DATABASES d " +
				"where d.name = ? and d.db_id = 1 and r.db_id = d.database_id and m.db_id = d.database_id and " +
				"j.db_id = d.database_id and r.name = ? and " +
				"r.principal_id = j.role_principal_id and m.principal_id = j.member_principal_id ";
	}
}
