package oracle.dbtools.migration.workbench.core.preferences;

/**
 * Stand-in for SQL Developer's MigrationConfig (host, not rebuilt): the data
 * move settings, with the workbench's defaults.
 */
public class MigrationConfig {
    private boolean m_emptyStringIsSpace = false;
    private boolean m_generateClobToBlob = false;

    public String getEndColumnDelimiter() {
        return "<EOFD>";
    }

    public String getEndRowDelimiter() {
        return "<EORD>";
    }

    public String getDateOfflineDateMask() {
        return "YYYY-MM-DD HH24:MI:SS";
    }

    public String getTimeStampOfflineDateMask() {
        return "YYYY-MM-DD HH24:MI:SS.FF3";
    }

    public boolean getEmptyStringIsSpace() {
        return m_emptyStringIsSpace;
    }

    public void setEmptyStringIsSpace(boolean emptyStringIsSpace) {
        m_emptyStringIsSpace = emptyStringIsSpace;
    }

    public boolean getGenerateClobToBlob() {
        return m_generateClobToBlob;
    }

    public void setGenerateClobToBlob(boolean generateClobToBlob) {
        m_generateClobToBlob = generateClobToBlob;
    }
}
