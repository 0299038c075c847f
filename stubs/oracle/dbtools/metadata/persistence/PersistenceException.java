package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's PersistenceException (host, not rebuilt).
 */
public class PersistenceException extends Exception {
    public PersistenceException(String message) {
        super(message);
    }
}
