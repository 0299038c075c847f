package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLStructuralAnalysisPass2 walker (host, not rebuilt), which
 * second structural analysis of the T-SQL tree. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLStructuralAnalysisPass2 extends RosettaTreeParser {
}
