package oracle.dbtools.migration.capture;

/**
 * Stand-in for SQL Developer's CaptureException (host, not rebuilt).
 */
public class CaptureException extends Exception {
    public CaptureException(Throwable cause) {
        super(cause);
    }
}
