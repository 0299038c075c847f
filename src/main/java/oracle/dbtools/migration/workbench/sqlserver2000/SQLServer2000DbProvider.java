/*
 * Online capture provider for SQL Server 2000; it reuses the parent's connection and swaps in the
 * 2000 capturer.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver7.SQLServer7DbProvider;

/**
 * DbProvider for SQL Server 2000; supplies the SQL Server 2000 capturer.
 */
public class SQLServer2000DbProvider extends SQLServer7DbProvider {

	/**
	 * Created on the first getCapturer call and reused afterwards.
	 */
	private SQLServer2000Capturer m_capturer;

	public SQLServer2000DbProvider(Connection conn) {
		super(conn);
	}

	@Override
	public OnlineCapturer getCapturer(MigrationStorer storer) {
		// Later calls return the first capturer even when they pass a different storer.
		if (m_capturer == null) {
			m_capturer = new SQLServer2000Capturer(storer, _conn);
		}
		return m_capturer;
	}
}
