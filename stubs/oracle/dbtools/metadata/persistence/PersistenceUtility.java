package oracle.dbtools.metadata.persistence;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for SQL Developer's PersistenceUtility (host, not rebuilt): answers
 * the repository look-ups from the objects the storer holds.
 */
public class PersistenceUtility {
    private final List<MdObject> m_stored;

    public PersistenceUtility(List<MdObject> stored) {
        m_stored = stored;
    }

    public CloseableIterator<MdColumn> getColumnsForTableId(DBObjectId tableId) {
        List<MdColumn> columns = children(MdColumn.class, tableId);
        columns.sort(Comparator.comparing(MdColumn::getColumnOrder));
        return iterate(columns);
    }

    public CloseableIterator<MdSchema> getSchemasforCatalogId(DBObjectId catalogId) {
        return iterate(children(MdSchema.class, catalogId));
    }

    public CloseableIterator<MdUser> getUsersforSchemaId(DBObjectId schemaId) {
        return iterate(children(MdUser.class, schemaId));
    }

    public DBObjectId getIdForColumn(DBObjectId tableId, String name) throws PersistenceException {
        return find(MdColumn.class, tableId, MdColumn::getColumnName, name);
    }

    public DBObjectId getIdForSchema(DBObjectId catalogId, String name) throws PersistenceException {
        return find(MdSchema.class, catalogId, MdSchema::getName, name);
    }

    public DBObjectId getIdForTable(DBObjectId schemaId, String name) throws PersistenceException {
        return find(MdTable.class, schemaId, MdTable::getTableName, name);
    }

    public DBObjectId getIdForView(DBObjectId schemaId, String name) throws PersistenceException {
        return find(MdView.class, schemaId, MdView::getViewName, name);
    }

    public DBObjectId getIdForStoredProgram(DBObjectId schemaId, String name) throws PersistenceException {
        return find(MdStoredProgram.class, schemaId, MdStoredProgram::getName, name);
    }

    /** The schema of the catalog that holds the named user; fails when there is none. */
    public DBObjectId getSchemaIdForUser(DBObjectId catalogId, String userName) throws PersistenceException {
        return schemaIdOf(MdUser.class, MdUser::getUsername, catalogId, userName);
    }

    /** The schema of the catalog that holds the named role; fails when there is none. */
    public DBObjectId getSchemaIdForGroup(DBObjectId catalogId, String groupName) throws PersistenceException {
        return schemaIdOf(MdGroup.class, MdGroup::getGroupName, catalogId, groupName);
    }

    private <T extends MdObject> DBObjectId schemaIdOf(Class<T> type, Function<T, String> name, DBObjectId catalogId,
            String wanted) throws PersistenceException {
        for (MdSchema schema : children(MdSchema.class, catalogId)) {
            if (find(type, schema.getKey(), name, wanted) != null) {
                return schema.getKey();
            }
        }
        throw new PersistenceException(type.getSimpleName() + " " + wanted + " not found");
    }

    private <T extends MdObject> DBObjectId find(Class<T> type, DBObjectId parentId, Function<T, String> name,
            String wanted) {
        for (T object : children(type, parentId)) {
            if (wanted != null && wanted.equals(name.apply(object))) {
                return object.getKey();
            }
        }
        return null;
    }

    private <T extends MdObject> List<T> children(Class<T> type, DBObjectId parentId) {
        List<T> found = new ArrayList<T>();
        for (MdObject object : m_stored) {
            if (type.isInstance(object) && parentId != null && parentId.equals(object.getParentId())) {
                found.add(type.cast(object));
            }
        }
        return found;
    }

    private static <T> CloseableIterator<T> iterate(List<T> objects) {
        final Iterator<T> iterator = objects.iterator();
        return new CloseableIterator<T>() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public T next() {
                return iterator.next();
            }
        };
    }
}
