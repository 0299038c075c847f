package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdObject;
import oracle.dbtools.metadata.persistence.PersistenceUtility;

/**
 * Stand-in for SQL Developer's MigrationStorer (host, not rebuilt): keeps the
 * captured objects in memory, in the order they are stored, and gives each a
 * DBObjectId key. Storing an object again keeps its key.
 */
public class MigrationStorer {
    private final List<MdObject> m_stored = new ArrayList<MdObject>();
    private long m_nextId = 1;

    public Object storeObject(Object object) {
        MdObject mdObject = (MdObject) object;
        if (mdObject.getKey() == null) {
            mdObject.setKey(new DBObjectId(m_nextId++));
            m_stored.add(mdObject);
        }
        return mdObject;
    }

    public PersistenceUtility getPersistenceUtility() {
        return new PersistenceUtility(m_stored);
    }

    /** The stored objects of one type, in the order they were stored. */
    public <T> List<T> getStoredObjects(Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (MdObject object : m_stored) {
            if (type.isInstance(object)) {
                found.add(type.cast(object));
            }
        }
        return found;
    }

    /** The stored object with this key, or null. */
    public MdObject getStoredObject(DBObjectId key) {
        for (MdObject object : m_stored) {
            if (object.getKey().equals(key)) {
                return object;
            }
        }
        return null;
    }
}
