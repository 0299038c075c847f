package oracle.dbtools.migration.capture.offline;

/**
 * Stand-in for SQL Developer's OfflineCaptureException (host, not rebuilt).
 */
public class OfflineCaptureException extends Exception {
    public OfflineCaptureException(Throwable cause) {
        super(cause);
    }
}
