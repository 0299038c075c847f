package oracle.dbtools.migration.capture.offline;

import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 * Stand-in for SQL Developer's OfflineCapturer (host, not rebuilt): captures a
 * source database from the files the plug-in's offline scripts dumped.
 */
public interface OfflineCapturer {
    String[] generateScripts(String destinationFolder, int migrationId) throws OfflineCaptureException;

    void setStorer(MigrationStorer storer);

    void setSelectedDatabaseList(ArrayList<String> databases);

    String captureInitialize(String dumpFolder) throws OfflineCaptureException;

    void captureStarting();

    void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter)
            throws PersistenceException, CaptureException;

    void cleanUp() throws OfflineCaptureException;

    String getModelName() throws CaptureException;
}
