package oracle.dbtools.raptor.dialogs.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SQL Developer's XMLBasedObjectAction (host, not rebuilt): the
 * host loads the menu actions of each registered package; the stand-in records
 * the package names.
 */
public class XMLBasedObjectAction {
    private static final List<String> s_packages = new ArrayList<String>();

    public static void registerPackage(String packageName) {
        if (!s_packages.contains(packageName)) {
            s_packages.add(packageName);
        }
    }

    public static List<String> getRegisteredPackages() {
        return s_packages;
    }
}
