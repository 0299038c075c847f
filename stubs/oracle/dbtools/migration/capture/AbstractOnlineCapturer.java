package oracle.dbtools.migration.capture;

import java.sql.Connection;

import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Stand-in for SQL Developer's AbstractOnlineCapturer (host, not rebuilt):
 * keeps the storer and the connection to the source database.
 */
public abstract class AbstractOnlineCapturer implements OnlineCapturer {
    protected MigrationStorer m_storer;
    protected Connection m_sourceConnection;

    public AbstractOnlineCapturer(MigrationStorer storer, Connection sourceConnection) {
        m_storer = storer;
        m_sourceConnection = sourceConnection;
    }

    public abstract String getModelName() throws CaptureException;
}
