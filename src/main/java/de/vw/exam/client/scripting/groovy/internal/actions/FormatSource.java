/*
 * Formats the Groovy source in the active editor in place. execute accepts only an
 * ExamGroovyEditor whose file passes doWeWantToFormat. It then builds a DefaultGroovyFormatter
 * from the editor's compilation-unit preferences, text selection and live document, and applies
 * the resulting edit to that document. Problems are reported in information dialogs through
 * displayErrorDialog.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditor;

import org.codehaus.groovy.eclipse.refactoring.formatter.DefaultGroovyFormatter;
import org.codehaus.groovy.eclipse.refactoring.formatter.FormatterPreferences;
import org.codehaus.groovy.eclipse.refactoring.ui.extract.GroovyRefactoringMessages;
import org.codehaus.jdt.groovy.model.GroovyCompilationUnit;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Formatter for Groovy files.
 */
public class FormatSource extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);

        if (!(editor instanceof ExamGroovyEditor) || !doWeWantToFormat(editor)) return null;

        ExamGroovyEditor groovyEditor = (ExamGroovyEditor) editor;

        // you pass in the dirty IDocument and it applies the changes.
        GroovyCompilationUnit unit = Adapters.adapt(editor, GroovyCompilationUnit.class);
        FormatterPreferences preferences = new FormatterPreferences(unit);
        ITextSelection textSel = getTextSelection(editor);
        IDocument doc = getDocument(editor);
        // The formatter works on the document held by the editor, so unsaved edits are formatted
        // and the result is left unsaved.
        DefaultGroovyFormatter formatter = new DefaultGroovyFormatter(textSel,
                doc, preferences, false);

        try {
            // applies the changes to document
            TextEdit result = formatter.format();
            result.apply(doc);
            // After formatting, the caret is placed at the old selection offset with a length of
            // zero.
            if (textSel != null) {
                groovyEditor.selectAndReveal(textSel.getOffset(), 0);
            }
        } catch (BadLocationException ex) {
            // if failure, display dialog
            displayErrorDialog(ex.getMessage());
        }

        return null;
    }

    /**
     * Returns false, after showing a dialog, when the file has any problem marker or no module
     * node; a CoreException from the marker lookup is rethrown as an ExecutionException.
     */
    private static boolean doWeWantToFormat(IEditorPart editor)
            throws ExecutionException {
        try {
            IFile sourceFile = ((IFileEditorInput) editor.getEditorInput()).getFile();
            // if syntax errors, dont allow formatting
            IMarker[] markers = sourceFile.findMarkers(
                    IMarker.PROBLEM, true, IResource.DEPTH_ONE);
            if (markers.length > 0) {
                displayErrorDialog(
                        GroovyRefactoringMessages.FormattingAction_Syntax_Errors);
                return false;
            }
            // if no RootNode (serious compile errors), dont allow formatting
            if (ScriptFileHelper.getModuleNode(sourceFile) == null) {
                displayErrorDialog(
                        GroovyRefactoringMessages.FormattingAction_RootNode_Errors);
                return false;
            }
        } catch (CoreException e) {
            throw new ExecutionException(e.getMessage(), e);
        }
        return true;
    }

    /**
     * A null message, such as one from an exception that has none, shows no dialog.
     */
    private static void displayErrorDialog(String message) {
        if (message == null) return;
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        MessageDialog.openInformation(shell, "Formatting", message);
    }

    private static ITextEditor getTextEditor(
            IEditorPart part) {
        return part.getAdapter(ITextEditor.class);
    }

    /**
     * Returns null when the part has no text editor adapter; the formatter is then given a null
     * selection.
     */
    private static ITextSelection getTextSelection(IEditorPart part) {
        ITextEditor textEditor = getTextEditor(part);
        if (textEditor == null) return null;
        return (ITextSelection) textEditor.getSelectionProvider().getSelection();
    }

    /**
     * Null when there is no text editor or no document provider.
     */
    private static IDocument getDocument(IEditorPart part) {
        ITextEditor textEditor = getTextEditor(part);
        if (textEditor == null) return null;
        IDocumentProvider provider = textEditor.getDocumentProvider();
        return provider != null
                ? provider.getDocument(textEditor.getEditorInput())
                : null;
    }
}
