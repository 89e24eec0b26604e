/*
 * Command handler that runs one Groovy script without a model element. The script comes either
 * from the file in the active editor, when the selection is textual, or from the first element of
 * a structured selection.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.shared.ws1.base.ScriptTO;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Runs the selected Script on the server
 */
public class RunGroovy extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ScriptTO script = null;
        ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
        if(selection instanceof ITextSelection) {
            IEditorInput input = HandlerUtil.getActiveEditorChecked(event).getEditorInput();
            if (input instanceof IFileEditorInput) {
                IFile file = ((IFileEditorInput) input).getFile();
                // Maps the editor's file back to its script attachment; a file with no attachment
                // leaves script null.
                script = ScriptFileHelper.getScriptCTOForFile(file);
            }
        }
        else if(selection instanceof IStructuredSelection) {
            Object selected = ((IStructuredSelection) selection).getFirstElement();
            if (selected instanceof ScriptTO) {
                script = (ScriptTO) selected;
            }
        }

        // Nothing happens when no script was found.
        if(script != null) {
            // The script runs without a model element.
            RunGroovyFile action = new RunGroovyFile(script, null );
            // run is called directly on the handler's thread, so any compile it triggers is waited
            // for before the handler returns.
            action.run();
        }
        return null;
    }
}
