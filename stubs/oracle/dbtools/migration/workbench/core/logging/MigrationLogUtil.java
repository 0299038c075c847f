package oracle.dbtools.migration.workbench.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for SQL Developer's MigrationLogUtil (host, not rebuilt): writes to
 * java.util.logging.
 */
public class MigrationLogUtil {
    public static void logThrowable(String message, String category, Throwable throwable) {
        Logger.getLogger("oracle.dbtools.migration").log(Level.WARNING, category + ": " + message, throwable);
    }
}
