package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.migration.convert.Converter;

/**
 * The SQL Server plug-ins' converter. The host converts the captured SQL Server
 * model to Oracle with the data type map (getSupportedMapsXMLFileName) and the
 * T-SQL translator; SQL Server adds no step of its own to the conversion.
 */
public class SQLServer7Converter implements Converter {
}
