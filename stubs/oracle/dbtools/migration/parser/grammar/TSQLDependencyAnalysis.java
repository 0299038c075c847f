package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLDependencyAnalysis walker (host, not rebuilt), which
 * finds the objects T-SQL code depends on. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLDependencyAnalysis extends RosettaTreeParser {
}
