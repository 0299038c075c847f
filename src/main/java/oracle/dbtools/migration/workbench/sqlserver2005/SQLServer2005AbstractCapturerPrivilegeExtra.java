/*
 * Stores the privileges and role memberships of a captured catalog's users and roles in the
 * migration repository. Subclasses supply the SQL text for each source version. This base binds
 * the database and grantee name, walks the rows, resolves names to repository ids through
 * PersistenceUtility, and stores MdPrivilege, MdGroupPrivilege, MdUserPrivilege and MdGroupMember
 * objects through the storer. Each store is bracketed by a CaptureEvent fired with id 3 before and
 * id 4 after. The context must hold CATALOG and CATALOGID, and schemas, tables, users and groups
 * must already be stored, since rows that do not resolve are skipped.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.CloseableResultSet;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdGroup;
import oracle.dbtools.metadata.persistence.MdGroupMember;
import oracle.dbtools.metadata.persistence.MdGroupPrivilege;
import oracle.dbtools.metadata.persistence.MdPrivilege;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdUser;
import oracle.dbtools.metadata.persistence.MdUserPrivilege;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.metadata.persistence.PrepareClobHelper;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.core.MigrationContext;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

abstract public class SQLServer2005AbstractCapturerPrivilegeExtra
{
    static private int s_overSize = 5000;
    
    /**
     * Must return SQL with two placeholders, database then grantee, when capturePrivileges gets
     * includeUserName false, or only the grantee when it is true.
     */
    abstract protected String capturePrivilegesString(String database);

    /**
     * Same placeholder rule as capturePrivilegesString, with the role name in place of the
     * grantee.
     */
    abstract protected String captureRoleMembershipString(String database);
    /**
     * Captures the privileges of a group or, when group is null, of a user.
     * @param conn the connection
     * @param storer the storer
     * @param context the context
     * @param groupList the group list
     * @param group the group, or null
     * @param user the user, used when group is null
     * @param includeUserName if true only the grantee name is bound to the query
     * @throws SQLException
     * @throws PersistenceException
     */
    public void capturePrivileges(Connection conn, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> groupList, MdGroup group, MdUser user, boolean includeUserName)
            throws SQLException, PersistenceException
    {
      PersistenceUtility util = storer.getPersistenceUtility();
      // Taken from the CATALOG context variable, not from the connection.
      String database = getDatabase(conn, context);
      String capturePrivilegesString = capturePrivilegesString(database);
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      PrepareClobHelper clobHelper = null;
      try
      {
        statement  = conn.prepareStatement(capturePrivilegesString);
        boolean bIsRole = true;
        String userName = null;
        // When group is null, user must be non-null; its name is bound and the results are linked
        // to the user instead of a group.
        if (group == null)	// Local variable, indicates if this is for role or user
        {
          bIsRole = false;	// User/Dependent
          userName = user.getUsername();
        }
        else
        {
          userName = group.getGroupName();
        }
        
        // The number of bound parameters must match the subclass query: two when includeUserName
        // is false, one otherwise.
        if (!includeUserName)
        {
          statement.setString(1, database);
          statement.setString(2, userName);
        }
        else
          statement.setString(1, userName);
        
        resultSet = statement.executeQuery();
        while (resultSet.next())
        {
          // process the results.
          // Prepare the GRANT statement.
          String type = resultSet.getString(4);
          // Column 4 supplies the privilege word used in both the GRANT text and the privilege
          // name.
          if (type.equals("REFERENCES")) type="REFERENCES";
          else if (type.equals("SELECT")) type="SELECT";
          else if (type.equals("INSERT")) type="INSERT";
          else if (type.equals("UPDATE")) type="UPDATE";
          else if (type.equals("DELETE")) type="DELETE";
          
          clobHelper = new PrepareClobHelper();
          // For database Sales, owner dbo, object Orders, type SELECT and grantee bob this yields
          // GRANT SELECT ON [Sales].[dbo].[Orders] TO bob.
          clobHelper.append("GRANT " + type + " ON [" + database + "].[" + resultSet.getString(2) + "].[" + resultSet.getString(3) + "] TO " + userName);   // db.owner/uid.name
          DBObjectId granteeTypeID = null;
          DBObjectId currentSchemaId = null;
          String granteeName = null;

          try
          {
            granteeName = resultSet.getString(1);
            // The grantee is looked up first as a user schema and, if that throws, as a group; the
            // object's owner schema is then resolved by name.
            granteeTypeID = getSchemaIdForRoleUser(util,(DBObjectId)context.getContextVariable("CATALOGID"), granteeName);

            // Get the schema of the object.
            String schemaName = resultSet.getString(2) ;
            currentSchemaId = util.getIdForSchema((DBObjectId)context.getContextVariable("CATALOGID"), schemaName);
          }
          catch (PersistenceException exp) 
          {
        	  // Not found in the repository.  Let it be.
        	  if (clobHelper != null) { try { clobHelper.close(); } catch (IOException e) { MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);}	}
        	  // A failed lookup closes this row's clob helper and skips the row without storing
        	  // anything.
        	  continue ;
          }
          
          String priv = "TABLE" ;
          // The name joins kind, qualified object and type, e.g.
          // TABLE:[Sales].[dbo].[Orders]:SELECT; the object type is always MD_TABLES.
          MdPrivilege privilege = new MdPrivilege(granteeTypeID,priv + ":[" + database + "].[" + resultSet.getString(2) + "].[" + resultSet.getString(3) + "]:" +  type, "MD_TABLES", resultSet.getString(4), clobHelper.getClobHelper());
          // Closed once its content is handed to the privilege; a new helper is made for each row.
          clobHelper.close(); 
          // Column 5 must be exactly YES for the admin option to be Y; any other non-null value
          // gives N.
          if (resultSet.getString(5).equals("YES")) 
            privilege.setAdminOption("Y");
          else
            privilege.setAdminOption("N");

          DBObjectId objId = null;
          try
          {
        	// Passing U makes getIdInRepo search tables only; a missing table or a failed lookup
        	// skips the row.
        	objId = getIdInRepo(util, "U", currentSchemaId, resultSet.getString(3));
        	if (objId == null) continue;
          }
          catch (PersistenceException exp) 
          {
        	  // Not found in the repository.  Let it be.
          	if (objId == null) continue;
          	else throw exp;
          }
          privilege.setPrivelegeObjectId(objId);
          
          CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString("MD_PRIVILEGE"), resultSet.getString(3));
          context.getAudience().fireListeners(event);

          // The stored copy is used below because its key is what the link row references.
          MdPrivilege storedPrivilege = (MdPrivilege)storer.storeObject(privilege);

          event.setEventId(4);
          context.getAudience().fireListeners(event);
          
          // Role privileges are linked through MdGroupPrivilege, user privileges through
          // MdUserPrivilege.
          if (bIsRole)
          {
            // Insert the relationship
            MdGroupPrivilege grpPriv = new MdGroupPrivilege(group.getKey(), storedPrivilege.getKey());
            grpPriv = (MdGroupPrivilege)storer.storeObject(grpPriv);
          }
          else
          {
            MdUserPrivilege userPriv = new MdUserPrivilege(user.getKey());
            userPriv.setPrivilegeId(storedPrivilege.getKey());
            userPriv = (MdUserPrivilege)storer.storeObject(userPriv);
          }
        }
      }
      catch (IOException e)
      {
        // A clob I/O failure is logged rather than thrown, and the remaining rows are not
        // processed.
        MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);
      }
      finally
      {
        // Runs even when a SQLException or PersistenceException propagates, so the statement and
        // result set are released.
        CloseableResultSet.close(statement, resultSet);

        if (clobHelper != null) { try { clobHelper.close(); } catch (IOException e) { MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);}	}
      }
    }
    
    /**
     * Records which users and groups belong to each group in groupList, running the membership
     * query for every group except public.
     */
    public void captureRoleMembership(Connection conn, MigrationStorer storer, CaptureContext context, ArrayList<MdGroup> groupList,
									boolean includeUserName)
                    throws SQLException, PersistenceException
    {
        ResultSet resultSet = null;
        Statement statement  = null;
        PrepareClobHelper clobHelper = null;
        ArrayList<MdUser> usersInSourceSchema = new ArrayList<MdUser>();

        try
        {
        	PersistenceUtility util = storer.getPersistenceUtility();
            String catalogName = getDatabase(conn, context);

            // Collects the users of every schema in the catalog once, up front, so each group's
            // members can be matched in memory.
            CloseableIterator<MdSchema> schemas = util.getSchemasforCatalogId((DBObjectId)context.getContextVariable("CATALOGID"));
            while (schemas.hasNext())
            {
            	DBObjectId schemaID = schemas.next().getKey();
            	CloseableIterator<MdUser> usersInSchema = util.getUsersforSchemaId(schemaID);
                while (usersInSchema.hasNext()) usersInSourceSchema.add(usersInSchema.next());
            }
        	
            for (MdGroup group : groupList)
            {
          	String groupName = group.getGroupName();

          	// public gets every collected user as a member and is never queried.
          	if (groupName.equals("public")) // Every user in the source DB is a member of public.
          	{
                    for (MdUser user : usersInSourceSchema)
                    {
        		MdGroupMember member = new MdGroupMember(group.getKey());

                	member.setUserId(user.getKey());
                	
                        CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString("MD_GROUP_MEMBERS"), groupName);
                        context.getAudience().fireListeners(event);

                        member = (MdGroupMember)storer.storeObject(member);

                        event.setEventId(4);
                        context.getAudience().fireListeners(event);
        		}
                    
                    continue ;
          	}

          	String captureRoleMembership = captureRoleMembershipString(catalogName);
          	PreparedStatement statement2  = null;
          	ResultSet resultSet2 = null;
          	try
          	{
          		statement2  = conn.prepareStatement(captureRoleMembership);
          		// Same binding rule as for privileges: database then role name, or the role name
          		// alone.
          		if (!includeUserName)
          		{
          			statement2.setString(1, catalogName);
          			statement2.setString(2, groupName);
          		}
          		else
          			statement2.setString(1, groupName);
          		
          		resultSet2 = statement2.executeQuery();
          		while (resultSet2.next())
          		{	
          			String grantee = resultSet2.getString(1);

          			DBObjectId granteeID = null;
          			DBObjectId granteeGroupID = null;
          			
          			// A member name is matched to a user first; only when no user has that name is
          			// groupList searched, so a user wins a name clash.
          			for (MdUser user : usersInSourceSchema)
          			{
          				if (user.getUsername().equals(grantee))
          				{	granteeID = user.getKey() ; break; }
          			}
                    if (granteeID == null)
                    {
                    	for (MdGroup granteeGroup : groupList)
                    	{
                            if (granteeGroup.getGroupName().equals(grantee))
                            {	granteeGroupID = granteeGroup.getKey() ; break ; }
                    	}
                    }
                    // Names that match neither a user nor a listed group are skipped without
                    // error.
                    if (granteeID != null || granteeGroupID != null )
                    {
                    	MdGroupMember member = new MdGroupMember(group.getKey());
                    	
                    	if (granteeID != null)
                    		member.setUserId(granteeID);
                    	else if (granteeGroupID != null)
                    		member.setGroupMemberId(granteeGroupID);
                    	else continue;

                        CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString("MD_GROUP_MEMBERS"), groupName);
                        context.getAudience().fireListeners(event);

                        member = (MdGroupMember)storer.storeObject(member);

                        event.setEventId(4);
                        context.getAudience().fireListeners(event);
                    }
          		}
          	}
  			finally
  			{
          			CloseableResultSet.close(statement2, resultSet2);
  			}
            }
  		}
  		finally
  		{
  			CloseableResultSet.close(statement, resultSet);
  		
        if (clobHelper != null) { try { clobHelper.close(); } catch (Exception e) { MigrationLogUtil.logThrowable(e.getLocalizedMessage(), "Capture", e);}	}
  	}           
  }
    // Returns the repository id of a stored program, table or view, or null for other types
    public static DBObjectId getIdInRepo(PersistenceUtility util, String type, DBObjectId schemaID, String object) throws PersistenceException
    {
        // FN, IF, P, TF and X map to stored programs, U to tables and V to views. P, X, U and V
        // are trimmed first so padded codes still match, while FN, IF and TF must match exactly.
        if ( type.equals("FN") ||
        	type.equals("IF") ||
        	type.trim().equals("P") ||
        	type.equals("TF") ||
        	type.trim().equals("X") )
        {          
            return util.getIdForStoredProgram(schemaID, object);
        }
        else if (type.trim().equals("U"))
        {          
            return util.getIdForTable(schemaID, object);
        }
        else if (type.trim().equals("V"))
        {          
            return util.getIdForView(schemaID, object);
        }
        else
            return null;
    }

    /**
     * Tries a user schema first and a group second; if the group lookup also fails, its
     * PersistenceException propagates.
     */
    public static DBObjectId getSchemaIdForRoleUser(PersistenceUtility util, DBObjectId catalogID , String roleOrUserName) throws PersistenceException
    {
      DBObjectId granteeTypeID = null;
      try
      {
        granteeTypeID = util.getSchemaIdForUser(catalogID, roleOrUserName);
      }
      catch (PersistenceException e)
      {
        granteeTypeID = util.getSchemaIdForGroup(catalogID, roleOrUserName);
      }
      return granteeTypeID;
    }
    
    /**
     * The connection argument is not used; the name comes from the MdCatalog stored in the context
     * under CATALOG, which must be present.
     */
    public static String getDatabase(Connection conn, MigrationContext context)
    {
        MdCatalog catalog = (MdCatalog)context.getContextVariable("CATALOG");
        return catalog.getCatalogName();
    }
}
