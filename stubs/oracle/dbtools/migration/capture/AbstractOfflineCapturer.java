package oracle.dbtools.migration.capture;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Properties;

import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;

/**
 * Stand-in for SQL Developer's AbstractOfflineCapturer (host, not rebuilt):
 * the databases the user selected, the queue of those found in the dump, and
 * captureInitialize handing over to the plug-in's captureInitializeImpl.
 */
public abstract class AbstractOfflineCapturer implements OfflineCapturer {
    private ArrayList<String> m_selectedDatabases = new ArrayList<String>();
    private final LinkedList<String> m_databasesToCapture = new LinkedList<String>();

    public abstract String captureInitializeImpl(String dumpFolder, Properties properties)
            throws OfflineCaptureException;

    public String captureInitialize(String dumpFolder) throws OfflineCaptureException {
        m_databasesToCapture.clear();
        return captureInitializeImpl(dumpFolder, new Properties());
    }

    public void setSelectedDatabaseList(ArrayList<String> databases) {
        m_selectedDatabases = databases;
    }

    public ArrayList<String> getSelectedDatabaseList() {
        return m_selectedDatabases;
    }

    public void addDatabaseToCapture(String database) {
        m_databasesToCapture.add(database);
    }

    /** The next database to capture, or null when all are done. */
    public String getNextDatabase() {
        return m_databasesToCapture.poll();
    }
}
