package oracle.dbtools.migration.parser.grammar;

import antlr.TokenStream;
import oracle.dbtools.migration.parser.ext.RosettaRecognizer;

/**
 * Stand-in for SQL Developer's generated T-SQL parser (host, not rebuilt):
 * reads the T-SQL lexer's tokens.
 */
public class TSQLRecognizer extends RosettaRecognizer {
    public TSQLRecognizer(TokenStream tokenStream) {
        super(tokenStream);
    }
}
