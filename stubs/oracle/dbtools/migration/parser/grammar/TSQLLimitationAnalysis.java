package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLLimitationAnalysis walker (host, not rebuilt), which
 * finds T-SQL constructs the translator can't translate. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLLimitationAnalysis extends RosettaTreeParser {
}
