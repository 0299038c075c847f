package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdConstraintDetail (host, not rebuilt): one column of a constraint.
 */
public class MdConstraintDetail extends MdObject {
    private final int m_detailOrder;
    private DBObjectId m_columnId;
    private String m_constraintText;
    private String m_refFlag = "N";

    public MdConstraintDetail(DBObjectId constraintId, int detailOrder) {
        super(constraintId);
        m_detailOrder = detailOrder;
    }

    public int getDetailOrder() {
        return m_detailOrder;
    }

    public DBObjectId getColumnId() {
        return m_columnId;
    }

    public void setColumnId(DBObjectId columnId) {
        m_columnId = columnId;
    }

    public String getConstraintText() {
        return m_constraintText;
    }

    public void setConstraintText(String constraintText) {
        m_constraintText = constraintText;
    }

    public String getRefFlag() {
        return m_refFlag;
    }

    public void setRefFlag(String refFlag) {
        m_refFlag = refFlag;
    }
}
