package oracle.dbtools.migration.parser.defaults.expression;

/**
 * Stand-in for SQL Developer's DefaultComparisonOperator (host, not rebuilt):
 * writes a comparison operator in Oracle's form; "not greater" and "not less"
 * become "<=" and ">=".
 */
public class DefaultComparisonOperator {
    public String translate(String operator) {
        if (operator.equals("!>")) {
            return "<=";
        }
        if (operator.equals("!<")) {
            return ">=";
        }
        return operator;
    }
}
