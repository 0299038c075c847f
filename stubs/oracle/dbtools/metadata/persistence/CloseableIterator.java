package oracle.dbtools.metadata.persistence;

import java.util.Iterator;

/**
 * Stand-in for SQL Developer's CloseableIterator (host, not rebuilt).
 */
public interface CloseableIterator<T> extends Iterator<T> {
}
