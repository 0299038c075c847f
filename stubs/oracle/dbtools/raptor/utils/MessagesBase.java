/*
 * Reads messages from a root-locale resource bundle; a missing key yields the key wrapped in '!',
 * and icon keys load the named class resource.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Stand-in for SQL Developer's MessagesBase (host, not rebuilt): a resource
 * bundle of messages; image and icon keys name image resources.
 */
public abstract class MessagesBase {
    private final ResourceBundle m_bundle;

    protected MessagesBase(String bundleName) {
        m_bundle = ResourceBundle.getBundle(bundleName, Locale.ROOT, getClass().getClassLoader());
    }

    protected String getStringImpl(String key) {
        try {
            return m_bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    protected String formatImpl(String key, Object[] values) {
        return MessageFormat.format(getStringImpl(key), values);
    }

    protected Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getStringImpl(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected Icon getIconImpl(String key) {
        URL url = getClass().getResource(getStringImpl(key));
        return url == null ? null : new ImageIcon(url);
    }

    protected Image getImageImpl(String key) {
        ImageIcon icon = (ImageIcon) getIconImpl(key);
        return icon == null ? null : icon.getImage();
    }
}
