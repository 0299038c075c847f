package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLStructuralAnalysisPass1 walker (host, not rebuilt), which
 * first structural analysis of the T-SQL tree. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLStructuralAnalysisPass1 extends RosettaTreeParser {
}
