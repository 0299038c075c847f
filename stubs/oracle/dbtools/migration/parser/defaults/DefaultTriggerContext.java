package oracle.dbtools.migration.parser.defaults;

import oracle.dbtools.migration.translation.api.components.Trigger;

/**
 * Stand-in for SQL Developer's DefaultTriggerContext (host, not rebuilt): which
 * qualifiers in a trigger body stand for the new and old row values. By
 * default, none do.
 */
public class DefaultTriggerContext {
    public boolean isTargetObjectCollation(Trigger trigger, String objectName) {
        return false;
    }

    public boolean isCollationForNewValues(Trigger trigger, String newValues) {
        return false;
    }

    public boolean isCollationForOldValues(Trigger trigger, String oldValues) {
        return false;
    }
}
