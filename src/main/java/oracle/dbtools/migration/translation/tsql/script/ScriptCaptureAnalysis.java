/*
 * Declares an empty class holding no fields or methods.
 */
package oracle.dbtools.migration.translation.tsql.script;

public class ScriptCaptureAnalysis {

}
