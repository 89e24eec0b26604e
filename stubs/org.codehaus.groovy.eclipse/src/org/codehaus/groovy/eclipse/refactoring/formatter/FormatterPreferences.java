/* Stand-in for Groovy-Eclipse's FormatterPreferences: the indentation settings, taken from JDT's formatter options. */
package org.codehaus.groovy.eclipse.refactoring.formatter;

import java.util.Map;

import org.codehaus.jdt.groovy.model.GroovyCompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;

public class FormatterPreferences {

    /** JavaCore.TAB, JavaCore.SPACE or DefaultCodeFormatterConstants.MIXED. */
    private final String tabChar;
    private final int tabSize;
    private final int indentationSize;

    /**
     * The unit is accepted for the callers' sake and not read (in practice it is null): the
     * settings are the workspace's JDT formatter options.
     */
    public FormatterPreferences(GroovyCompilationUnit unit) {
        Map<String, String> options = JavaCore.getOptions();
        tabChar = options.getOrDefault(DefaultCodeFormatterConstants.FORMATTER_TAB_CHAR, JavaCore.TAB);
        tabSize = positive(options.get(DefaultCodeFormatterConstants.FORMATTER_TAB_SIZE), 4);
        indentationSize = positive(options.get(DefaultCodeFormatterConstants.FORMATTER_INDENTATION_SIZE), 4);
    }

    /** The leading whitespace for the given number of indentation levels. */
    public String getIndentation(int levels) {
        if (JavaCore.TAB.equals(tabChar)) {
            return "\t".repeat(levels);
        }
        int columns = levels * indentationSize;
        if (JavaCore.SPACE.equals(tabChar)) {
            return " ".repeat(columns);
        }
        // Mixed: tabs as far as they go, then spaces.
        return "\t".repeat(columns / tabSize) + " ".repeat(columns % tabSize);
    }

    private static int positive(String value, int fallback) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
