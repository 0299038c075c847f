package oracle.dbtools.migration.parser.defaults.expression;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SQL Developer's DefaultExpressionOperatorMapper (host, not
 * rebuilt): the operators a language knows, each with the object that writes
 * it in Oracle's form. An operator not in the map is written as it is.
 */
public class DefaultExpressionOperatorMapper {
    protected Map<String, Object> m_operatorMap = new HashMap<String, Object>();

    public DefaultExpressionOperatorMapper() {
        DefaultComparisonOperator comparisonOperator = new DefaultComparisonOperator();
        for (String operator : new String[] { "=", "<>", "!=", "<", ">", "<=", ">=" }) {
            m_operatorMap.put(operator, comparisonOperator);
        }
    }

    public String mapOperator(String operator) {
        Object mapped = m_operatorMap.get(operator);
        if (mapped instanceof DefaultComparisonOperator) {
            return ((DefaultComparisonOperator) mapped).translate(operator);
        }
        return operator;
    }
}
