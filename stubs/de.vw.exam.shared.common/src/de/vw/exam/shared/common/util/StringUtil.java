/* Stand-in for the host client's StringUtil: only the members the plug-in calls. */
package de.vw.exam.shared.common.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** Gives "" for null. */
    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Removes trailing whitespace. */
    public static String rTrim(String s) {
        return s.stripTrailing();
    }
}
