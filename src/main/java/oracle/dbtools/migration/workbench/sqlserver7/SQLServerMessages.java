package oracle.dbtools.migration.workbench.sqlserver7;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages for SQLServer plugin
 * 
 */
public class SQLServerMessages {

	/**
	 * external file name and ID
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.sqlserver7.sqlservermessages";

	/**
	 * the internal bundle
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * constructor, not callable
	 */
	private SQLServerMessages() {
		// hidden contructor
	}

	/**
	 * get message stored with ID 'key'. If the message does not exist return the
	 * string '!'+key+'!'
	 * 
	 * @param key
	 *            the key to find the message
	 * @return the message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
