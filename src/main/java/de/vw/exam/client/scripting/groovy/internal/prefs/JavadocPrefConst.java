/*
 * Keeps a list of Javadoc dictionary entries as one semicolon-delimited string under a single
 * preference key and converts between that string and an array.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;

import java.util.StringTokenizer;

public class JavadocPrefConst {
    private JavadocPrefConst() {
    }

    public static final String DELIMITER = ";"; //$NON-NLS-1$
    public static final String JAVADOC_DICTIONARIES = "JAVADOC_DICTIONARIES"; //$NON-NLS-1$

    public static String[] getJavadocDictionarysPreference() {
        return convert(ExamGroovyPlugin.getPrefStore().getString(JAVADOC_DICTIONARIES));
    }

    /**
     * StringTokenizer skips empty tokens, so "a;;b;" yields {"a", "b"} and a string of only
     * delimiters yields an empty array.
     */
    private static String[] convert(final String preferenceValue) {
        final StringTokenizer tokenizer = new StringTokenizer(preferenceValue, DELIMITER);
        final int tokenCount = tokenizer.countTokens();
        final String[] elements = new String[tokenCount];
        for (int i = 0; i < tokenCount; i++) {
            elements[i] = tokenizer.nextToken();
        }
        return elements;
    }

    /**
     * Every element is followed by the delimiter, so {"a", "b"} is stored as "a;b;", which convert
     * reads back as the same two entries. An element that contains ";" would split into several
     * entries when read back.
     */
    public static void setJavadocDictionarysPreference(final String[] elements) {
        final StringBuilder builder = new StringBuilder();
        for (final String element: elements) {
            builder.append(element).append(DELIMITER);
        }
        ExamGroovyPlugin.getPrefStore().setValue(JAVADOC_DICTIONARIES, builder.toString());
    }
}
