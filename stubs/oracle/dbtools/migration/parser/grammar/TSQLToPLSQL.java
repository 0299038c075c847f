package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated TSQLToPLSQL walker (host, not rebuilt), which
 * turns the T-SQL tree into a PL/SQL tree. The stand-in translator works on tokens and leaves this walk out.
 */
public class TSQLToPLSQL extends RosettaTreeParser {
}
