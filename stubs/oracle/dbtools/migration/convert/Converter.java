package oracle.dbtools.migration.convert;

/**
 * Stand-in for SQL Developer's Converter (host, not rebuilt): the plug-in's
 * hook into the conversion of a captured model to Oracle. The host's
 * conversion is not rebuilt; the SQL Server plug-ins add nothing to it.
 */
public interface Converter {
}
