package oracle.dbtools.migration.workbench.core;

/**
 * Stand-in for SQL Developer's MigrationObjectFilter (host, not rebuilt): the
 * user's choice of objects of one type, either a list of names (filter type 1)
 * or a where-clause condition on the name (filter type 2).
 */
public class MigrationObjectFilter {
    public static final int FILTER_TYPE_NAMES = 1;
    public static final int FILTER_TYPE_WHERE_CLAUSE = 2;

    private final String m_objectType;
    private final int m_filterType;
    private final String[] m_objectNames;
    private final String m_whereClause;

    public MigrationObjectFilter(String objectType, String[] objectNames) {
        m_objectType = objectType;
        m_filterType = FILTER_TYPE_NAMES;
        m_objectNames = objectNames;
        m_whereClause = null;
    }

    public MigrationObjectFilter(String objectType, String whereClause) {
        m_objectType = objectType;
        m_filterType = FILTER_TYPE_WHERE_CLAUSE;
        m_objectNames = new String[0];
        m_whereClause = whereClause;
    }

    public String getObjectType() {
        return m_objectType;
    }

    public int getFilterType() {
        return m_filterType;
    }

    public String[] getObjectNames() {
        return m_objectNames;
    }

    public String getWhereClause() {
        return m_whereClause;
    }

    /** "WHERE column IN ('a', 'b')" for a name list, "WHERE column condition" otherwise. */
    public String toWhereClause(String column) {
        if (m_filterType == FILTER_TYPE_WHERE_CLAUSE) {
            return "WHERE " + column + " " + m_whereClause;
        }
        StringBuilder names = new StringBuilder();
        for (String name : m_objectNames) {
            names.append(names.length() == 0 ? "" : ", ").append('\'').append(name.replace("'", "''")).append('\'');
        }
        return "WHERE " + column + " IN (" + names + ")";
    }
}
