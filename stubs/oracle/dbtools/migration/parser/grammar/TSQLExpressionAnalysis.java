package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLExpressionAnalysis walker (host, not rebuilt), which
 * analyses T-SQL expressions. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLExpressionAnalysis extends RosettaTreeParser {
}
