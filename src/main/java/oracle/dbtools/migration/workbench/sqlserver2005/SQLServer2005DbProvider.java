/*
 * Provides a database provider for SQL Server 2005 that reuses the SQL Server 2000 provider and
 * hands out a single, lazily created SQLServer2005Capturer.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.sql.Connection;

import oracle.dbtools.migration.capture.OnlineCapturer;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.sqlserver2000.SQLServer2000DbProvider;

/**
 * DbProvider for SQL Server 2005; supplies the SQL Server 2005 capturer.
 */
public class SQLServer2005DbProvider extends SQLServer2000DbProvider
{
    /**
     * Created on the first getCapturer call and returned on every later call.
     */
    private SQLServer2005Capturer m_capturer;
    
    public SQLServer2005DbProvider(Connection conn) {
        super(conn);
    }

    @Override
    public OnlineCapturer getCapturer(MigrationStorer storer) {
    	// Only the storer passed on the first call is used; later calls return the same capturer
    	// whatever storer they pass.
    	if (m_capturer == null) {
    		m_capturer = new SQLServer2005Capturer(storer, _conn);
        }
        return m_capturer;        
    }
}
