/*
 * Recognizes the T-SQL trigger pseudo-tables by name, ignoring case: INSERTED holds new values,
 * DELETED holds old values, and either of them or the trigger's own target object counts as the
 * target.
 */
package oracle.dbtools.migration.parser.tsql;

import oracle.dbtools.migration.parser.defaults.DefaultTriggerContext;
import oracle.dbtools.migration.translation.api.components.Trigger;

public class TSQLTriggerContext extends DefaultTriggerContext
{

   @Override
   public boolean isCollationForNewValues(Trigger trigger, String newValues)
   {
      // A null name is never treated as the new-values table.
      if (newValues == null)
         return false;

      if ("INSERTED".equalsIgnoreCase(newValues))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public boolean isCollationForOldValues(Trigger trigger, String oldValues)
   {
      if (oldValues == null)
         return false;

      if ("DELETED".equalsIgnoreCase(oldValues))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public boolean isTargetObjectCollation(Trigger trigger, String objectName)
   {

      // For example, "deleted" matches whatever the trigger's target name is, and "Orders" matches
      // only when it equals that target name, ignoring case.
      if (objectName.equalsIgnoreCase(trigger.getTargetObjectName()) || objectName.equalsIgnoreCase("INSERTED")
            || objectName.equalsIgnoreCase("DELETED"))
         return true;
      return false;
   }

}
