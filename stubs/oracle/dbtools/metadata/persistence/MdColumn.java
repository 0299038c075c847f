package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdColumn (host, not rebuilt): a column of a table.
 */
public class MdColumn extends MdObject {
    private final String m_columnName;
    private final Integer m_columnOrder;
    private String m_columnType;
    private Integer m_precision;
    private Integer m_scale;
    private String m_nullable;
    private String m_defaultValue;
    private String m_comments;

    public MdColumn(DBObjectId tableId, String columnName, int columnOrder) {
        super(tableId);
        m_columnName = columnName;
        m_columnOrder = columnOrder;
    }

    public DBObjectId getTableId() {
        return getParentId();
    }

    public String getColumnName() {
        return m_columnName;
    }

    public Integer getColumnOrder() {
        return m_columnOrder;
    }

    public String getColumnType() {
        return m_columnType;
    }

    public void setColumnType(String columnType) {
        m_columnType = columnType;
    }

    public Integer getPrecision() {
        return m_precision;
    }

    public void setPrecision(Integer precision) {
        m_precision = precision;
    }

    public Integer getScale() {
        return m_scale;
    }

    public void setScale(Integer scale) {
        m_scale = scale;
    }

    public String getNullable() {
        return m_nullable;
    }

    public void setNullable(String nullable) {
        m_nullable = nullable;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        m_defaultValue = defaultValue;
    }

    public String getComments() {
        return m_comments;
    }

    public void setComments(String comments) {
        m_comments = comments;
    }
}
