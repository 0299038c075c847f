package oracle.dbtools.migration.workbench.core;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.dbtools.metadata.persistence.MdColumn;

/**
 * Stand-in for SQL Developer's AbstractMigrationPlugin (host, not rebuilt).
 * The host turns a captured column into its Oracle column through the
 * plug-in's data type map, the XML resource getSupportedMapsXMLFileName() names:
 * one element <map source="type" target="ORACLE_TYPE" precision=".." scale=".."/>
 * per source type ("type(max)" for a max-length column); precision "source"
 * keeps the source column's precision and scale, a number sets them, and no
 * precision leaves the Oracle type unsized.
 */
public abstract class AbstractMigrationPlugin implements MigrationPlugin {
    private Map<String, Element> m_typeMap;

    protected abstract String getSupportedMapsXMLFileName();

    /** The Oracle column of a captured column, or null when its type is not in the map. */
    public MdColumn mapColumn(MdColumn source) {
        String type = source.getColumnType().toLowerCase();
        Integer precision = source.getPrecision();
        Element map = getTypeMap().get(precision != null && precision == -999 ? type + "(max)" : type);
        if (map == null) {
            return null;
        }
        MdColumn target = new MdColumn(source.getTableId(), source.getColumnName(), source.getColumnOrder());
        target.setColumnType(map.getAttribute("target"));
        target.setNullable(source.getNullable());
        if (map.getAttribute("precision").equals("source")) {
            target.setPrecision(precision);
            target.setScale(source.getScale());
        } else if (map.hasAttribute("precision")) {
            target.setPrecision(Integer.valueOf(map.getAttribute("precision")));
            target.setScale(map.hasAttribute("scale") ? Integer.valueOf(map.getAttribute("scale")) : null);
        }
        return target;
    }

    private synchronized Map<String, Element> getTypeMap() {
        if (m_typeMap == null) {
            try (InputStream in = getClass().getResourceAsStream(getSupportedMapsXMLFileName())) {
                if (in == null) {
                    throw new IllegalStateException("missing data type map " + getSupportedMapsXMLFileName());
                }
                NodeList maps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName("map");
                m_typeMap = new HashMap<String, Element>();
                for (int i = 0; i < maps.getLength(); i++) {
                    Element map = (Element) maps.item(i);
                    m_typeMap.put(map.getAttribute("source").toLowerCase(), map);
                }
            } catch (Exception e) {
                throw new IllegalStateException("unreadable data type map " + getSupportedMapsXMLFileName(), e);
            }
        }
        return m_typeMap;
    }
}
