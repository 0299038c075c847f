/*
 * Supplies the SQL Server 2008 online capturer for a connection.
 */
package oracle.dbtools.migration.workbench.sqlserver2008;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005DbProvider;

public class SQLServer2008DbProvider extends SQLServer2005DbProvider {

	private SQLServer2008Capturer m_capturer;
		
	public SQLServer2008DbProvider(Connection conn) {
		super(conn);
	}
	
	@Override
	public OnlineCapturer getCapturer(MigrationStorer storer) {
		// Created lazily and cached, so only the storer from the first call is used; later calls
		// return the same capturer whatever storer they pass.
		if (m_capturer == null) {
			m_capturer = new SQLServer2008Capturer(storer, _conn);
		}
		return m_capturer;
	}

}
