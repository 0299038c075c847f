package oracle.dbtools.migration.parser.ext;

import java.util.ArrayList;
import java.util.List;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

/**
 * Stand-in for SQL Developer's RosettaRecognizer (host, not rebuilt): the base
 * of the source languages' parsers. The stand-in builds no tree: it reads the
 * lexer's tokens up to the end of the text.
 */
public class RosettaRecognizer {
    private final TokenStream m_tokenStream;

    public RosettaRecognizer(TokenStream tokenStream) {
        m_tokenStream = tokenStream;
    }

    public List<Token> parse() throws TokenStreamException {
        List<Token> tokens = new ArrayList<Token>();
        for (Token token = m_tokenStream.nextToken(); token.getType() != Token.EOF_TYPE; token = m_tokenStream
                .nextToken()) {
            tokens.add(token);
        }
        return tokens;
    }
}
