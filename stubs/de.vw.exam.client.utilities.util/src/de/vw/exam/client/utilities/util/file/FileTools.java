/* Stand-in for the host client's FileTools: only the members the plug-in calls. */
package de.vw.exam.client.utilities.util.file;

import java.util.Locale;

public final class FileTools {

    private FileTools() {
    }

    /** "groovy" gives ".groovy" (".GROOVY" in upper case); null or "" give "". */
    public static String formatFileExtension(String type, boolean upperCase) {
        if (type == null || type.isEmpty()) {
            return "";
        }
        return "." + (upperCase ? type.toUpperCase(Locale.ROOT) : type.toLowerCase(Locale.ROOT));
    }
}
