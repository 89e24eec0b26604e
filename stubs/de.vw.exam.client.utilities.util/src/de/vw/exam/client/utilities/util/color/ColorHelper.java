/* Stand-in for the host client's ColorHelper: the display's system colours by name. */
package de.vw.exam.client.utilities.util.color;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class ColorHelper {

    private ColorHelper() {
    }

    /** "red" gives SWT.COLOR_RED; call it on the UI thread. */
    public static Color get(String name) {
        try {
            int id = SWT.class.getField("COLOR_" + name.toUpperCase(Locale.ROOT)).getInt(null);
            return Display.getCurrent().getSystemColor(id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unknown colour " + name, e);
        }
    }
}
