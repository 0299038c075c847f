/*
 * Declares an empty interface with no methods to implement.
 */
package oracle.dbtools.migration.translation.tsql.script;

public interface IScriptCaptureAnalysis {

}
