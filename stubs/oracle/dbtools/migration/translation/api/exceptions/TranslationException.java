package oracle.dbtools.migration.translation.api.exceptions;

/**
 * Stand-in for SQL Developer's TranslationException (host, not rebuilt).
 */
public class TranslationException extends Exception {
    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
