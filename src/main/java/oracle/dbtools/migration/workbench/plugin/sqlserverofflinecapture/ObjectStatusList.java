package oracle.dbtools.migration.workbench.plugin.sqlserverofflinecapture;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The dump files (.dat) of one database folder of an offline capture, each
 * with its status ("Available" when found), in the order they were added.
 */
public class ObjectStatusList {

	private final LinkedHashMap<File, String> m_statusByFile = new LinkedHashMap<File, String>();

	public void add(File dumpFile, String status) {
		m_statusByFile.put(dumpFile, status);
	}

	public List<File> getFiles() {
		return new ArrayList<File>(m_statusByFile.keySet());
	}
}
