/*
 * Turns T-SQL variable, input-parameter and alias names into target identifiers of at most 30
 * characters. A variable name is trimmed and loses its leading @. It then gets a prefix from the
 * IDE preferences, or PREPEND_VAR when the preferences cannot be read, and gets a numeric suffix
 * if it clashes with a name already produced. Each instance caches original-to-translated variable
 * names, so uniqueness holds only within one instance.
 */
package oracle.dbtools.migration.parser.tsql;

import java.util.HashMap;

import oracle.dbtools.migration.parser.defaults.DefaultVariabletNameTranslator;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.ide.config.Preferences;

public class TSQLVariableNameTranslator extends DefaultVariabletNameTranslator
{

   public static final String    IDENTIFIER_SEPARATOR  = ".";

   public static final String    VARIABLE_PREFIX       = "@";

   public static final String    BRACKET_DELIMITER     = "[]";

   public static final String    ORACLE_QUOTED_DELIMITER     = "\"";

   public static String          PREPEND_VAR           = "v_";

   /**
    * Limit used to trim names and to size the numeric suffixes added by collisionManage.
    */
   public static final int       MAXLENGTH             = 30;

   /**
    * Keys are names exactly as passed, before trimming or @ removal; values are the translated
    * names that collisionManage checks for clashes.
    */
   public HashMap<String, String> variableNameMap = new HashMap<String, String>();

   public TSQLVariableNameTranslator()
   {
      super();
   }

   @Override
   public String translateVariableName(String name)
   {
      // A cached name is returned unchanged, so repeating an original name yields the same
      // translated name.
      if (variableNameMap.containsKey(name))
         return variableNameMap.get(name);
      String nameInsertedVarFormat = translateToVarFormat(name);
      String nameWithPrefix = prefixVarName(nameInsertedVarFormat);
      // A null prefix means the preferences were unreadable, so PREPEND_VAR is used instead, e.g.
      // @total becomes v_total.
      nameWithPrefix = nameWithPrefix == null ? PREPEND_VAR + nameInsertedVarFormat : nameWithPrefix;
      String nameWithNoConflictTo30Chars = collisionManage(nameWithPrefix);
      nameWithNoConflictTo30Chars = nameWithNoConflictTo30Chars ==  null ? PREPEND_VAR + name : nameWithNoConflictTo30Chars;
      variableNameMap.put(name, nameWithNoConflictTo30Chars);
      return nameWithNoConflictTo30Chars;
   }

   // Appends a numeric suffix, keeping the name within MAXLENGTH, until it no longer clashes with a translated name
   private String collisionManage(String inputName)
   {
      int i = 1;
      if (!variableNameMap.containsValue(inputName))
         return inputName;
      String newName = null;
      // The suffix takes room from the end: with i = 1 a 30-char name keeps 29 chars plus "1", and
      // with i = 10 it keeps 28 chars plus "10".
      newName = inputName.substring(0, Math.min(inputName.length(), MAXLENGTH - ("" + i).length())) + "" + i;
      while (true)
      {
         if (variableNameMap.containsValue(newName))
         {
            i = i + 1;
            newName = inputName.substring(0, Math.min(inputName.length(), MAXLENGTH - ("" + i).length())) + "" + i;
         }
         else
         {
            break;
         }
      }
      return newName;
   }

   /**
    * for TSQL to remove the start @ and trim the name to 30 chars Example.
    * 
    * @varname1000101010101 becomes varname1000101010101
    */
   private String translateToVarFormat(String variableName)
   {
      // Example: " @Total " is trimmed to @Total and loses the prefix, giving Total; a name longer
      // than MAXLENGTH is then cut to 30 chars.
      if (variableName.trim().startsWith(VARIABLE_PREFIX))
         variableName = variableName.trim().substring(VARIABLE_PREFIX.length());
      else
         variableName = variableName.trim();
      String retName = variableName;
      if (variableName.length() > MAXLENGTH)
      {
         retName = variableName.substring(0, MAXLENGTH);
      }
      return retName;
   }
   
   
   
   
   
   @Override
	public String translateAliasName(String aliasName) {
	   // ' -> can be used for column aliases. need to remove them as they introduce junk in migrated space.
	   if (aliasName.trim().startsWith("'") && aliasName.trim().endsWith("'")) {
		   // A quoted alias such as 'Total' becomes Total before the inherited identifier
		   // translation.
		   aliasName = aliasName.trim().substring(1, aliasName.trim().length() - 1);
	   }
		return translateIdentifierName(aliasName);
	}

   @Override
   public String translateInParamName(String origParamName)
   {
   	// Unlike variables, parameters bypass variableNameMap, so two parameters can translate to the
   	// same name.
   	origParamName = translateToVarFormat(origParamName);
   	String nameWithPrefix = prefixInParamName(origParamName);
   	return nameWithPrefix == null ? PREPEND_VAR + origParamName : nameWithPrefix;
   }
   
   
   
   

   public String prefixVarName(String name)
   {
      Preferences prefs = null;
      try
      {
         prefs = Preferences.getPreferences();
      }
      catch (Exception e)
      {
         // Null tells callers the preferences are unavailable, and they then fall back to
         // PREPEND_VAR.
         return null;
      }
      String retVal = null;
      ConfigurationData configData = ConfigurationData.getInstance(prefs);
      // Fetching from preferences
      retVal = configData.getVarPrefix() + name;
      // If the prefix plus the name exceeds 30 chars, the name is cut so the total is exactly 30;
      // a 2-char prefix leaves 28 name chars.
      if (retVal.length() > 30)
         retVal = configData.getVarPrefix() + name.substring(0, 30 - configData.getVarPrefix().length());
      return retVal;
   }
   
   public String prefixInParamName(String name)
   {
      Preferences prefs = null;
      try
      {
         prefs = Preferences.getPreferences();
      }
      catch (Exception e)
      {
         return null;
      }
      String retVal = null;
      ConfigurationData configData = ConfigurationData.getInstance(prefs);
      // Fetching from preferences
      retVal = configData.getInParamPrefix() + name;
      // Same 30-character cut as prefixVarName, using the input-parameter prefix instead.
      if (retVal.length() > 30)
      	retVal = configData.getInParamPrefix() + name.substring(0, 30 - configData.getInParamPrefix().length());
      return retVal;
   }

	@Override
	public String getEmulationPackageName()
	{
		return EmulationManager.EMULATIONPKGNAME;
	}
}
