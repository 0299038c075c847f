package host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import oracle.dbtools.metadata.persistence.MdObject;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/** A model captured from a sample dump, and look-ups in it by name. */
public class Captured {
    /**
     * Holds everything the capture stored; the look-ups below read only from it.
     */
    public final MigrationStorer storer;

    public Captured(MigrationPlugin plugin, String dump, Map<String, MigrationObjectFilter> filters,
            String... databases) throws Exception {
        // The dump path is relative to the working directory; databases lists the ones selected
        // for capture.
        storer = MigrationHost.captureOffline(plugin, new File("src/test/resources/dumps/" + dump),
                Arrays.asList(databases), filters);
    }

    /** The one stored object of a type with that name (under the parent, when one is given). */
    public <T extends MdObject> T one(Class<T> type, Function<T, String> name, String wanted, MdObject parent) {
        List<T> found = all(type, name, wanted, parent);
        // Fails the test unless exactly one object matches, naming the type and the wanted name.
        assertEquals(type.getSimpleName() + " " + wanted, 1, found.size());
        return found.get(0);
    }

    public <T extends MdObject> List<T> all(Class<T> type, Function<T, String> name, String wanted, MdObject parent) {
        List<T> found = new ArrayList<T>();
        // A null parent searches every stored object of the type. A null wanted matches all of
        // them, and so does a name function that returns the wanted value for every object.
        for (T object : parent == null ? storer.getStoredObjects(type) : MigrationHost.children(storer, type, parent)) {
            if (wanted == null || wanted.equals(name.apply(object))) {
                found.add(object);
            }
        }
        return found;
    }

    /** The names of the stored objects of a type, in the order stored. */
    public <T extends MdObject> List<String> names(Class<T> type, Function<T, String> name) {
        List<String> names = new ArrayList<String>();
        for (T object : storer.getStoredObjects(type)) {
            names.add(name.apply(object));
        }
        return names;
    }
}
