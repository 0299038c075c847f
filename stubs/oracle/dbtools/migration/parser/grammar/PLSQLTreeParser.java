package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated PLSQLTreeParser walker (host, not rebuilt), which
 * walks the PL/SQL tree. The stand-in translator works on tokens and leaves this walk out.
 */
public class PLSQLTreeParser extends RosettaTreeParser {
}
