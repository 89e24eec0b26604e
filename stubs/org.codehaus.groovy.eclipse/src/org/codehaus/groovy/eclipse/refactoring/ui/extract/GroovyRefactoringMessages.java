/* Stand-in for Groovy-Eclipse's GroovyRefactoringMessages: the messages shown when formatting is refused. */
package org.codehaus.groovy.eclipse.refactoring.ui.extract;

public final class GroovyRefactoringMessages {

    public static final String FormattingAction_Syntax_Errors =
            "The file has syntax errors or other problems. Fix them before formatting it.";

    public static final String FormattingAction_RootNode_Errors =
            "The file could not be parsed, so it cannot be formatted.";

    private GroovyRefactoringMessages() {
    }
}
