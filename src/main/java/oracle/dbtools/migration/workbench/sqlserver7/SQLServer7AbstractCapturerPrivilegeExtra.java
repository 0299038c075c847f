/*
 * Stores the object grants of one role (a group) or one user as repository privileges, from the
 * query a subclass supplies through capturePrivilegesString. A row becomes an MdPrivilege, with a
 * GRANT statement as its text, only when its protect type is a grant, its action is set and both
 * the grantee's schema and the object are found in the repository; other rows are skipped without
 * error. Each privilege is then linked to the group or the user, and capture events 3 and 4
 * bracket each store.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupPrivilege;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdUserPrivilege;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.metadata.persistence.PrepareClobHelper;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005AbstractCapturerPrivilegeExtra;

/**
 * Privileges of SQL Server 7 and 2000 roles and users, read from sysprotects.
 * The privilege query's columns are: protect type (GRANT_W_GRANT, GRANT or
 * DENY), action, object id, object type, grantee, grantor, object, owner and
 * columns. Role membership is captured as for SQL Server 2005.
 */
public abstract class SQLServer7AbstractCapturerPrivilegeExtra extends SQLServer2005AbstractCapturerPrivilegeExtra {

	/**
	 * includeUserName picks the binding: false binds the database as parameter 1 and the name as
	 * 2, true binds only the name as 1.
	 */
	@Override
	public void capturePrivileges(Connection conn, MigrationStorer storer, CaptureContext context,
			ArrayList<MdGroup> groupList, MdGroup group, MdUser user, boolean includeUserName) throws SQLException,
			PersistenceException {
		PersistenceUtility util = storer.getPersistenceUtility();
		// The CATALOGID context variable must have been set earlier in the capture, since grantee
		// and owner schemas are looked up under it.
		DBObjectId catalogId = (DBObjectId) context.getContextVariable("CATALOGID");
		String database = getDatabase(conn, context);
		// A non-null group takes precedence; otherwise user must be non-null.
		String userName = group == null ? user.getUsername() : group.getGroupName();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = conn.prepareStatement(capturePrivilegesString(database));
			if (!includeUserName) {
				statement.setString(1, database);
				statement.setString(2, userName);
			} else {
				statement.setString(1, userName);
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				// Trimmed so that the exact comparisons below match, e.g. "U " becomes "U".
				String protectType = resultSet.getString(1).trim();
				String action = resultSet.getString(2);
				String objectType = resultSet.getString(4).trim();
				String owner = resultSet.getString(8);
				String object = resultSet.getString(7);
				// startsWith keeps both GRANT and GRANT_W_GRANT rows, while DENY rows are skipped.
				if (action == null || !protectType.startsWith("GRANT")) {
					continue; // a denial, or an action that grants nothing on an object
				}
				action = action.trim();
				DBObjectId granteeSchemaId;
				DBObjectId objectId;
				try {
					// The owner's schema lookup also sits inside this try, so a missing owner
					// schema skips the row as well.
					granteeSchemaId = getSchemaIdForRoleUser(util, catalogId, resultSet.getString(5));
					objectId = getIdInRepo(util, objectType, util.getIdForSchema(catalogId, owner), object);
				} catch (PersistenceException e) {
					continue; // grantee not captured
				}
				if (objectId == null) {
					continue; // object not captured
				}
				// U maps to TABLE and MD_TABLES, V to VIEW and MD_VIEWS, and any other code to
				// PROCEDURE and MD_STORED_PROGRAMS.
				String objectKind = objectType.equals("U") ? "TABLE" : objectType.equals("V") ? "VIEW" : "PROCEDURE";
				// E.g. database sales, owner dbo and object orders give [sales].[dbo].[orders] and
				// a SELECT privilege named TABLE:[sales].[dbo].[orders]:SELECT.
				String qualifiedName = "[" + database + "].[" + owner + "].[" + object + "]";
				PrepareClobHelper clobHelper = new PrepareClobHelper();
				// The grantee named in the text is the role or user being captured, not the row's
				// grantee column.
				clobHelper.append("GRANT " + action + " ON " + qualifiedName + " TO " + userName);
				MdPrivilege privilege = new MdPrivilege(granteeSchemaId, objectKind + ":" + qualifiedName + ":" + action,
						objectType.equals("U") ? "MD_TABLES" : objectType.equals("V") ? "MD_VIEWS" : "MD_STORED_PROGRAMS",
						action, clobHelper.getClobHelper());
				// Closed only after MdPrivilege has taken the clob; a failed close is only logged.
				closeClob(clobHelper);
				// Only GRANT_W_GRANT carries the admin option.
				privilege.setAdminOption(protectType.equals("GRANT_W_GRANT") ? "Y" : "N");
				privilege.setPrivelegeObjectId(objectId);

				CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString("MD_PRIVILEGE"), object);
				context.getAudience().fireListeners(event);
				// The stored object's key is what the group or user link below refers to.
				privilege = (MdPrivilege) storer.storeObject(privilege);
				event.setEventId(4);
				context.getAudience().fireListeners(event);
				if (group != null) {
					storer.storeObject(new MdGroupPrivilege(group.getKey(), privilege.getKey()));
				} else {
					MdUserPrivilege userPrivilege = new MdUserPrivilege(user.getKey());
					userPrivilege.setPrivilegeId(privilege.getKey());
					storer.storeObject(userPrivilege);
				}
			}
		} finally {
			// Both statement and result set are closed even when a store throws.
			CloseableResultSet.close(statement, resultSet);
		}
	}

	/**
	 * Logging instead of rethrowing keeps one clob failure from ending the whole privilege
	 * capture.
	 */
	private static void closeClob(PrepareClobHelper clobHelper) {
		try {
			clobHelper.close();
		} catch (IOException e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);
		}
	}
}
