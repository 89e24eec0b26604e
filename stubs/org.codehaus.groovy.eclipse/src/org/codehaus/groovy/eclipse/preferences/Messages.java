/* Stand-in for Groovy-Eclipse's preferences Messages: the preference pages' texts, read from messages.properties. */
package org.codehaus.groovy.eclipse.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.codehaus.groovy.eclipse.preferences.messages");

    private Messages() {
    }

    /** The text for key, or the key between '!' when there is none. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
