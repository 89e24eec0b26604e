/*
 * Holds the preference keys and defaults for the Groovy code editor and reads the current values
 * from the plugin store. It also builds an SWT font from the stored name, size and style. The
 * private constructor keeps the class from being instantiated.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class GroovyPrefs {

    private GroovyPrefs() {
    }

    /**
     * Each key string equals its constant's name.
     */
    public static final String CODE_FONT_NAME = "CODE_FONT_NAME"; //$NON-NLS-1$
    public static final String DEFAULT_CODE_FONT_NAME = "Courier New"; //$NON-NLS-1$
    public static final String CODE_FONT_SIZE = "CODE_FONT_SIZE"; //$NON-NLS-1$
    public static final int DEFAULT_CODE_FONT_SIZE = 10;
    public static final String CODE_STYLE_BOLD = "CODE_STYLE_BOLD"; //$NON-NLS-1$
    public static final boolean DEFAULT_CODE_STYLE_BOLD = false;
    public static final String CODE_STYLE_ITALIC = "CODE_STYLE_ITALIC"; //$NON-NLS-1$
    public static final boolean DEFAULT_CODE_STYLE_ITALIC = false;
    public static final String LINE_NUMBER_RULER = "LINE_NUMBER_RULER"; //$NON-NLS-1$
    public static final boolean DEFAULT_LINE_NUMBER_RULER = true;

    public static String getCodeFontName() {
        return ExamGroovyPlugin.getPrefStore().getString(GroovyPrefs.CODE_FONT_NAME);
    }

    public static int getCodeFontSize() {
        return ExamGroovyPlugin.getPrefStore().getInt(GroovyPrefs.CODE_FONT_SIZE);
    }

    public static boolean getCodeStyleBold() {
        return ExamGroovyPlugin.getPrefStore().getBoolean(GroovyPrefs.CODE_STYLE_BOLD);
    }

    public static boolean getCodeStyleItalic() {
        return ExamGroovyPlugin.getPrefStore().getBoolean(GroovyPrefs.CODE_STYLE_ITALIC);
    }

    /**
     * SWT.NORMAL is zero, so it adds nothing to the OR; bold and italic together give SWT.BOLD |
     * SWT.ITALIC.
     */
    public static int getCodeStyle() {
        final boolean bold = getCodeStyleBold();
        final boolean italic = getCodeStyleItalic();
        return (bold ? SWT.BOLD : SWT.NORMAL) | (italic ? SWT.ITALIC : SWT.NORMAL);
    }

    /**
     * Builds one FontData for each entry of the old font, all identical, so only the old font's
     * entry count and device are kept. The returned Font is new and, as with any SWT resource
     * created in code, the caller must dispose it; the old font is left untouched.
     */
    public static Font getCodeFont(final Font oldFont) {
        final FontData[] fds = oldFont.getFontData();
        final int newSize = getCodeFontSize();
        final int newStyle = getCodeStyle();
        final String newName = getCodeFontName();
        final FontData[] newFds = new FontData[fds.length];
        for (int i = 0; i < fds.length; i++) {
            newFds[i] = new FontData(newName, newSize, newStyle);
        }
        return new Font(oldFont.getDevice(), newFds);
    }

    public static boolean getLineNumberRuler() {
        return ExamGroovyPlugin.getPrefStore().getBoolean(GroovyPrefs.LINE_NUMBER_RULER);
    }

    /**
     * True only for the font name, size, bold and italic keys; the line-number key returns false,
     * and a null name throws a NullPointerException.
     */
    public static boolean isFontOrColorPreferenceName(final String name) {
        return name.equals(GroovyPrefs.CODE_FONT_NAME) || name.equals(GroovyPrefs.CODE_FONT_SIZE)
                || name.equals(GroovyPrefs.CODE_STYLE_BOLD) || name.equals(GroovyPrefs.CODE_STYLE_ITALIC);
    }

}
