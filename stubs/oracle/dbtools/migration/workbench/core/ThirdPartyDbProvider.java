package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.migration.capture.OnlineCapturer;

/**
 * Stand-in for SQL Developer's ThirdPartyDbProvider (host, not rebuilt): a
 * plug-in's handle on a live source database.
 */
public interface ThirdPartyDbProvider {
    OnlineCapturer getCapturer(MigrationStorer storer);
}
