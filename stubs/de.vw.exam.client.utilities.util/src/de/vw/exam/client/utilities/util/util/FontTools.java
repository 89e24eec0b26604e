/* Stand-in for the host client's FontTools: only the members the plug-in calls. */
package de.vw.exam.client.utilities.util.util;

import java.util.TreeSet;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public final class FontTools {

    private FontTools() {
    }

    /** The names of the display's scalable fonts, and unless scalableOnly its bitmap fonts; sorted, each once. */
    public static String[] getSystemFontNames(boolean scalableOnly) {
        TreeSet<String> names = new TreeSet<>();
        for (boolean scalable : scalableOnly ? new boolean[] { true } : new boolean[] { true, false }) {
            for (FontData fd : Display.getCurrent().getFontList(null, scalable)) {
                names.add(fd.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
