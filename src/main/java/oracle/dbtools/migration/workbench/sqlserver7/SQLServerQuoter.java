package oracle.dbtools.migration.workbench.sqlserver7;

import oracle.dbtools.migration.workbench.core.Quoter;

/**
 * Quoter for SQL Server identifiers. Adds '[' and ']' unless the identifier already starts with '['.
 * 
 */
public class SQLServerQuoter implements Quoter {

	public String quoteIdentifier(String in) {
		if (!in.startsWith("[")) {
			return "["
					+ in
					+ "]";
		} else {
			return in;
		}
	}

}
