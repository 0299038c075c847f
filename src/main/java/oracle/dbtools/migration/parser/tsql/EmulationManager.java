/*
 * Lazily creates one shared manager that gives the inherited emulation machinery the
 * sqlserver_utilities package name and the resource path of its SQL body. When private functions
 * are added, the STR_TO_DATE body is always placed at the front of the emulation source.
 */
package oracle.dbtools.migration.parser.tsql;

import java.util.ArrayList;

import oracle.dbtools.migration.parser.plugin.AbstractEmulationManager;

/*
 * A class that handles the migration workbench emulation 
 * package - sqlserver_utilities
 */

public class EmulationManager extends AbstractEmulationManager
{
	public static final String EMULATIONPKGNAME    = "sqlserver_utilities";
	private static final String EMULATIONFILE      = "emulation/emulation_body.sql";
	private static EmulationManager m_em           = null;
	
	private EmulationManager()
	{
		init();
	}
	
	public static EmulationManager getEmulationManager()
	{
		if (m_em == null)
		{
			m_em = new EmulationManager();
		}
		return m_em;
	}

	@Override
	public String getEmulationPackageName()
	{
		return EMULATIONPKGNAME;
	}

	@Override
	public String getEmulationFile()
	{
		return EMULATIONFILE;
	}

	@Override
	public StringBuffer addPrivateFunctions(ArrayList<String> existingEmulation, StringBuffer source)
	{
		StringBuffer newEmulation;
		
		// If STR_TO_DATE is already in the source, move its body to the front
		if (source.toString().toUpperCase().indexOf("FUNCTION STR_TO_DATE") != -1) 
		{
			// Every exact copy of the body is removed from the source, then one copy is prepended
			// after a newline, so STR_TO_DATE appears only once and comes first.
			newEmulation = new StringBuffer("\n" + getBody("STR_TO_DATE") + source.toString().replace(getBody("STR_TO_DATE"), ""));
		}
		else
		{			
			// The match above ignores case because the source is upper-cased first; when there is
			// no match, the body is simply prepended.
			newEmulation = new StringBuffer("\n" + getBody("STR_TO_DATE") + source.toString());
		}
		return newEmulation;
	}
}
