package oracle.dbtools.migration.workbench.sqlserver7;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.ThirdPartyDbProvider;

/**
 * DbProvider for SQL Server 7; supplies the SQL Server 7 capturer over the
 * connection to the source server.
 */
public class SQLServer7DbProvider implements ThirdPartyDbProvider {

	protected Connection _conn;
	private SQLServer7Capturer m_capturer;

	public SQLServer7DbProvider(Connection conn) {
		_conn = conn;
	}

	public OnlineCapturer getCapturer(MigrationStorer storer) {
		if (m_capturer == null) {
			m_capturer = new SQLServer7Capturer(storer, _conn);
		}
		return m_capturer;
	}
}
