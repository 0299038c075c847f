package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdIdentityColumn (host, not rebuilt): a column whose values the database generates.
 */
public class MdIdentityColumn extends MdColumn {
    private final long m_seed;
    private final Long m_increment;
    private final Long m_lastValue;

    public MdIdentityColumn(DBObjectId tableId, String columnName, Integer columnOrder, long seed, DBObjectId connectionId) {
        this(tableId, columnName, columnOrder, seed, null, null);
    }

    public MdIdentityColumn(DBObjectId tableId, String columnName, Integer columnOrder, long seed, long increment,
            DBObjectId connectionId) {
        this(tableId, columnName, columnOrder, seed, Long.valueOf(increment), null);
    }

    public MdIdentityColumn(DBObjectId tableId, String columnName, Integer columnOrder, long seed, long increment,
            long lastValue, DBObjectId connectionId) {
        this(tableId, columnName, columnOrder, seed, Long.valueOf(increment), Long.valueOf(lastValue));
    }

    private MdIdentityColumn(DBObjectId tableId, String columnName, Integer columnOrder, long seed, Long increment,
            Long lastValue) {
        super(tableId, columnName, columnOrder);
        m_seed = seed;
        m_increment = increment;
        m_lastValue = lastValue;
    }

    public long getSeed() {
        return m_seed;
    }

    public Long getIncrement() {
        return m_increment;
    }

    public Long getLastValue() {
        return m_lastValue;
    }
}
