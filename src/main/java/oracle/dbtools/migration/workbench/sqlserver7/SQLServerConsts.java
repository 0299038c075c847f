/*
 * Holds string constants for SQL Server capture: the TYPE property key with a RULE value, the TSQL
 * language type, and subtype labels for procedures and three function kinds.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

/**
 * Constants used for SQLServer attributes and properties.
 * 
 */
public class SQLServerConsts {

	// additional properties
	public static final String ADDITIONAL_PROPERTY_TYPE = "TYPE"; // RULE,
																	// DEFAULT
	public static final String ADDITIONAL_PROPERTY_RULE = "RULE";
	// language type
	public static final String TSQL_LANGUAGE_TYPE = "TSQL";
	// subtypes
	public static final String TSQL_LANGUAGE_SUBTYPE_PROCEDURE = "PROCEDURE";
	public static final String TSQL_LANGUAGE_SUBTYPE_SCALAR_FUNCTION = "SCALAR FUNCTION";
	public static final String TSQL_LANGUAGE_SUBTYPE_TABLE_FUNCTION = "TABLE FUNCTION";
	/**
	 * The label is abbreviated, so any comparison against stored subtypes must use this exact
	 * text.
	 */
	public static final String TSQL_LANGUAGE_SUBTYPE_INLINED_TABLE_FUNCTION = "INLINED T. FUNCTION";

}
