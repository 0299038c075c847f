/*
 * Adds T-SQL's "!>" and "!<" operators to the default operator map, so they are handled as
 * comparisons.
 */
package oracle.dbtools.migration.parser.tsql;

import oracle.dbtools.migration.parser.defaults.expression.DefaultComparisonOperator;
import oracle.dbtools.migration.parser.defaults.expression.DefaultExpressionOperatorMapper;

public class TSQLExpressionOperatorMapper extends DefaultExpressionOperatorMapper
{
	public TSQLExpressionOperatorMapper()
	{
		super();
		// A single instance serves both keys.
		DefaultComparisonOperator comparisonOperator = new DefaultComparisonOperator();  
		m_operatorMap.put("!>", comparisonOperator);  
		m_operatorMap.put("!<", comparisonOperator);  		
	}
}
