package oracle.dbtools.metadata.persistence;

/**
 * Stand-in for SQL Developer's MdIndexDetail (host, not rebuilt): one column of an index.
 */
public class MdIndexDetail extends MdObject {
    private final DBObjectId m_columnId;
    private final int m_detailOrder;

    public MdIndexDetail(DBObjectId indexId, DBObjectId columnId, int detailOrder) {
        super(indexId);
        m_columnId = columnId;
        m_detailOrder = detailOrder;
    }

    public DBObjectId getColumnId() {
        return m_columnId;
    }

    public int getDetailOrder() {
        return m_detailOrder;
    }
}
