/* Stand-in for Groovy-Eclipse's DefaultGroovyFormatter: re-indents a Groovy document by its bracket nesting. */
package org.codehaus.groovy.eclipse.refactoring.formatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class DefaultGroovyFormatter {

    private final IDocument document;
    private final FormatterPreferences preferences;
    private final boolean indentOnly;

    // Scanner state carried from line to line: in code (delimiter null, comment false), in a
    // block comment, or in a string closed by delimiter.
    private boolean inComment;
    private String delimiter;

    // For each open bracket, the indentation level of the lines inside it. All brackets opened on
    // one line indent the following lines by one level only.
    private final List<Integer> open = new ArrayList<>();

    /**
     * The whole document is formatted; the selection is accepted for the callers' sake only.
     * Unless indentOnly, trailing whitespace is removed as well.
     */
    public DefaultGroovyFormatter(ITextSelection selection, IDocument document, FormatterPreferences preferences,
            boolean indentOnly) {
        this.document = document;
        this.preferences = preferences;
        this.indentOnly = indentOnly;
    }

    /**
     * The edits that give each line the indentation of its nesting depth. Brackets inside strings
     * and comments are not counted; lines that start inside a multi-line string are left as they
     * are, and lines inside a block comment are re-indented only when they start with '*'.
     * Slashy strings are scanned as code.
     */
    public TextEdit format() throws BadLocationException {
        MultiTextEdit edits = new MultiTextEdit();
        inComment = false;
        delimiter = null;
        open.clear();
        for (int i = 0; i < document.getNumberOfLines(); i++) {
            IRegion line = document.getLineInformation(i);
            String text = document.get(line.getOffset(), line.getLength());
            int start = 0;
            while (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\t')) {
                start++;
            }
            String body = text.substring(start);
            int level = open.isEmpty() ? 0 : open.get(open.size() - 1);
            String indent = null;
            if (delimiter == null && !inComment) {
                int closers = leadingClosers(body);
                if (closers > 0 && !open.isEmpty()) {
                    // The line with the closers goes back to the level of the line that opened them.
                    level = open.get(Math.max(0, open.size() - closers)) - 1;
                }
                indent = body.isEmpty() ? "" : preferences.getIndentation(level);
            } else if (inComment && body.startsWith("*")) {
                indent = preferences.getIndentation(level) + " ";
            }
            if (indent != null && !indent.equals(text.substring(0, start))) {
                edits.addChild(new ReplaceEdit(line.getOffset(), start, indent));
            }
            scan(body, level);
            boolean inMultiLineString = delimiter != null && delimiter.length() == 3;
            if (!indentOnly && !body.isEmpty() && !inMultiLineString) {
                int end = body.stripTrailing().length();
                if (end < body.length()) {
                    edits.addChild(new DeleteEdit(line.getOffset() + start + end, body.length() - end));
                }
            }
            if (!inMultiLineString) {
                // A quote left open is a syntax error; it does not run on into the next line.
                delimiter = null;
            }
        }
        return edits;
    }

    private static int leadingClosers(String body) {
        int count = 0;
        for (char c : body.toCharArray()) {
            if (c == ')' || c == ']' || c == '}') {
                count++;
            } else if (c != ' ' && c != '\t') {
                break;
            }
        }
        return count;
    }

    /** Scans one line's text, updating the comment and string state and the open brackets. */
    private void scan(String text, int level) {
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (inComment) {
                if (text.startsWith("*/", i)) {
                    inComment = false;
                    i++;
                }
            } else if (delimiter != null) {
                if (c == '\\') {
                    i++;
                } else if (text.startsWith(delimiter, i)) {
                    i += delimiter.length() - 1;
                    delimiter = null;
                }
            } else if (text.startsWith("//", i)) {
                return;
            } else if (text.startsWith("/*", i)) {
                inComment = true;
                i++;
            } else if (text.startsWith("'''", i) || text.startsWith("\"\"\"", i)) {
                delimiter = text.substring(i, i + 3);
                i += 2;
            } else if (c == '\'' || c == '"') {
                delimiter = String.valueOf(c);
            } else if (c == '(' || c == '[' || c == '{') {
                open.add(level + 1);
            } else if ((c == ')' || c == ']' || c == '}') && !open.isEmpty()) {
                open.remove(open.size() - 1);
            }
            i++;
        }
    }
}
