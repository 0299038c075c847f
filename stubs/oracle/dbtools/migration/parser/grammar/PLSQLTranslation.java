package oracle.dbtools.migration.parser.grammar;

import oracle.dbtools.migration.parser.ext.RosettaTreeParser;

/**
 * Stand-in for SQL Developer's generated PLSQLTranslation walker (host, not rebuilt), which
 * translates the PL/SQL tree in the translation context. The stand-in translator works on tokens and leaves this walk out.
 */
public class PLSQLTranslation extends RosettaTreeParser {
}
