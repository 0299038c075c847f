package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdConstraint (host, not rebuilt): a key or check constraint of a table.
 */
public class MdConstraint extends MdObject {
    private final String m_language;
    private String m_name;
    private String m_constraintType;
    private String m_constraintText;
    private DBObjectId m_reftableId;

    public MdConstraint(DBObjectId tableId, String language) {
        super(tableId);
        m_language = language;
    }

    public DBObjectId getTableId() {
        return getParentId();
    }

    public String getLanguage() {
        return m_language;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getConstraintType() {
        return m_constraintType;
    }

    public void setConstraintType(String constraintType) {
        m_constraintType = constraintType;
    }

    public String getConstraintText() {
        return m_constraintText;
    }

    public void setConstraintText(String constraintText) {
        m_constraintText = constraintText;
    }

    public DBObjectId getReftableId() {
        return m_reftableId;
    }

    public void setReftableId(DBObjectId reftableId) {
        m_reftableId = reftableId;
    }
}
