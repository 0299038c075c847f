package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLMetaDataAnalysis walker (host, not rebuilt), which
 * reads the T-SQL tree's metadata. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLMetaDataAnalysis extends RosettaTreeParser {
}
