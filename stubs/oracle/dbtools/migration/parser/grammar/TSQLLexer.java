package oracle.dbtools.migration.parser.grammar;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStreamException;
import oracle.dbtools.migration.parser.ext.RosettaLexer;

/**
 * Stand-in for SQL Developer's generated T-SQL lexer (host, not rebuilt):
 * splits T-SQL text into antlr 2 tokens. Comments are types 1171 (line) and 1172
 * (block), keywords type 1181. An unterminated string, quoted name or comment
 * is an error.
 */
public class TSQLLexer extends RosettaLexer {
    public static final int WS = 1100;
    public static final int IDENT = 1101;
    public static final int VARIABLE = 1102;
    public static final int STRING = 1103;
    public static final int NUMBER = 1104;
    public static final int OPERATOR = 1105;
    public static final int PUNCTUATION = 1106;
    public static final int QUOTED_IDENT = 1107;
    public static final int SL_COMMENT = 1171;
    public static final int ML_COMMENT = 1172;
    public static final int KEYWORD = 1181;

    private static final Set<String> s_keywords = new HashSet<String>(Arrays.asList("ADD", "AFTER", "ALL", "ALTER",
            "AND", "AS", "ASC", "BEGIN", "BETWEEN", "BIGINT", "BIT", "BREAK", "BY", "CASE", "CHAR", "CLOSE",
            "CONTINUE", "CREATE", "CURSOR", "DATETIME", "DEALLOCATE", "DECIMAL", "DECLARE", "DEFAULT", "DELETE",
            "DESC", "DISTINCT", "DROP", "ELSE", "END", "EXEC", "EXECUTE", "EXISTS", "FETCH", "FOR", "FROM",
            "FUNCTION", "GO", "GOTO", "GROUP", "HAVING", "IF", "IN", "INSERT", "INT", "INTEGER", "INTO", "IS",
            "JOIN", "LEFT", "LIKE", "MONEY", "NCHAR", "NEXT", "NOT", "NULL", "NUMERIC", "NVARCHAR", "ON", "OPEN",
            "OR", "ORDER", "OUTPUT", "PRINT", "PROC", "PROCEDURE", "RAISERROR", "RETURN", "RETURNS", "ROLLBACK",
            "SELECT", "SET", "SMALLINT", "TABLE", "THEN", "TOP", "TRAN", "TRANSACTION", "TRIGGER", "UNION",
            "UPDATE", "VALUES", "VARCHAR", "VIEW", "WHEN", "WHERE", "WHILE", "WITH"));
    private static final String[] s_operators = { "!>", "!<", "!=", "<>", "<=", ">=", "=", "<", ">", "+", "-",
            "*", "/", "%" };

    private final String m_text;
    private int m_position = 0;
    private int m_line = 1;
    private int m_column = 1;

    public TSQLLexer(Reader reader) {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
                text.append(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        m_text = text.toString();
    }

    public Token nextToken() throws TokenStreamException {
        if (m_position >= m_text.length()) {
            return new CommonToken(Token.EOF_TYPE, "");
        }
        char c = m_text.charAt(m_position);
        if (Character.isWhitespace(c)) {
            return token(WS, whileMatches(m_position, ch -> Character.isWhitespace(ch)));
        }
        if (m_text.startsWith("--", m_position)) {
            int end = m_text.indexOf('\n', m_position);
            return token(SL_COMMENT, end == -1 ? m_text.length() : end);
        }
        if (m_text.startsWith("/*", m_position)) {
            return token(ML_COMMENT, closing("*/", m_position + 2, "comment"));
        }
        if (c == '\'') {
            int end = m_position + 1;
            while (true) {
                end = closing("'", end, "string literal");
                if (end < m_text.length() && m_text.charAt(end) == '\'') {
                    end++;
                } else {
                    return token(STRING, end);
                }
            }
        }
        if (c == '[') {
            return token(QUOTED_IDENT, closing("]", m_position + 1, "bracketed name"));
        }
        if (c == '"') {
            return token(QUOTED_IDENT, closing("\"", m_position + 1, "quoted name"));
        }
        if (c == '@') {
            return token(VARIABLE, whileMatches(m_position + 1, ch -> ch == '@' || isWordPart(ch)));
        }
        if (Character.isLetter(c) || c == '_' || c == '#') {
            int end = whileMatches(m_position, TSQLLexer::isWordPart);
            String word = m_text.substring(m_position, end).toUpperCase();
            return token(s_keywords.contains(word) ? KEYWORD : IDENT, end);
        }
        if (Character.isDigit(c)) {
            return token(NUMBER, whileMatches(m_position, ch -> Character.isDigit(ch) || ch == '.'));
        }
        for (String operator : s_operators) {
            if (m_text.startsWith(operator, m_position)) {
                return token(OPERATOR, m_position + operator.length());
            }
        }
        return token(PUNCTUATION, m_position + 1);
    }

    private static boolean isWordPart(int c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }

    private int whileMatches(int from, java.util.function.IntPredicate matches) {
        int end = from;
        while (end < m_text.length() && matches.test(m_text.charAt(end))) {
            end++;
        }
        return end;
    }

    /** The position after the closing delimiter, searched from the given position. */
    private int closing(String delimiter, int from, String what) throws TokenStreamException {
        int end = m_text.indexOf(delimiter, from);
        if (end == -1) {
            throw new TokenStreamException("line " + m_line + ":" + m_column + ": unterminated " + what);
        }
        return end + delimiter.length();
    }

    private Token token(int type, int end) {
        String text = m_text.substring(m_position, end);
        CommonToken token = new CommonToken(type, text);
        token.setLine(m_line);
        token.setColumn(m_column);
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                m_line++;
                m_column = 1;
            } else {
                m_column++;
            }
        }
        m_position = end;
        return token;
    }
}
