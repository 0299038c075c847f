/*
 * Static lookup for localized strings, images, icons and integers; each method forwards its key to
 * one shared instance built on the bundle named below.
 */
package oracle.dbtools.migration.workbench.sqlserver2005;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SQLServer2005Arb extends MessagesBase {

	public static final String CLR_USER_DEFINED_TYPE = "CLR_USER_DEFINED_TYPE";
	private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.sqlserver2005.SQLServer2005Arb";
	/**
	 * Created at class load, before any static lookup can run.
	 */
	private static final SQLServer2005Arb INSTANCE = new SQLServer2005Arb();
	
	/**
	 * Private, so INSTANCE stays the only object.
	 */
	private SQLServer2005Arb() {
		super(BUNDLE_NAME);
	}
	
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Alias of getString.
	 */
	public static String get(String key) {
		return getString(key);
	}
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	/**
	 * values reach formatImpl as one varargs array.
	 */
	public static String format(String key,Object...values) {
		return INSTANCE.formatImpl(key, values);
	}
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
