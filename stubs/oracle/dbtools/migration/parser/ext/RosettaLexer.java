package oracle.dbtools.migration.parser.ext;

import antlr.TokenStream;

/**
 * Stand-in for SQL Developer's RosettaLexer (host, not rebuilt): the base of
 * the source languages' lexers, a stream of antlr 2 tokens.
 */
public abstract class RosettaLexer implements TokenStream {
}
