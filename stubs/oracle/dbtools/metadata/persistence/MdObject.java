package oracle.dbtools.metadata.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in base of SQL Developer's Md* repository objects (host, not rebuilt):
 * the key the storer gives, the parent's key and the additional properties.
 */
public abstract class MdObject {
    private DBObjectId m_key;
    private final DBObjectId m_parentId;
    private final Map<String, String> m_properties = new LinkedHashMap<String, String>();

    protected MdObject(DBObjectId parentId) {
        m_parentId = parentId;
    }

    public DBObjectId getKey() {
        return m_key;
    }

    public void setKey(DBObjectId key) {
        m_key = key;
    }

    public DBObjectId getParentId() {
        return m_parentId;
    }

    public void addProperty(String name, String value, DBObjectId connectionId) {
        m_properties.put(name, value);
    }

    public void addProperty(AdditionalProperty property, DBObjectId connectionId) {
        addProperty(property.getName(), property.getValue(), connectionId);
    }

    public String getProperty(String name) {
        return m_properties.get(name);
    }
}
