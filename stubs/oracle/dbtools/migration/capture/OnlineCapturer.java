package oracle.dbtools.migration.capture;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * Stand-in for SQL Developer's OnlineCapturer (host, not rebuilt): captures a
 * live source database into the repository, one object type at a time.
 */
public interface OnlineCapturer {
    void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
            throws PersistenceException, CaptureException;

    String getModelName() throws CaptureException;

    CaptureQueries getCaptureQueries();
}
