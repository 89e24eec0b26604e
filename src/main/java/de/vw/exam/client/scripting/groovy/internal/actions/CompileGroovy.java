/*
 * Command handler that compiles the Groovy files behind the current selection. From a text
 * selection it takes the active editor's file. From a structured selection it takes file editor
 * inputs directly and downloads ScriptTO items to workspace files. Dirty editors for the collected
 * files are saved, then a single CompileJob is scheduled for all of them.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.jobs.CompileJob;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ScriptTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

public class CompileGroovy extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
        List<IFile> files = new ArrayList<>();

        // A text selection comes from the active editor, so its input, if it is file-based, is the
        // file to compile.
        if (selection instanceof ITextSelection) {
            IEditorInput input = HandlerUtil.getActiveEditorChecked(event).getEditorInput();
            addIfFileEditorInput(files, input);
        } else if (selection instanceof IStructuredSelection) {
            List<ScriptTO> scripts = new ArrayList<>();
            for (Object o : ((IStructuredSelection) selection).toArray()) {
                addIfFileEditorInput(files, o);
                if (o instanceof ScriptTO) {
                    scripts.add((ScriptTO) o);
                }
            }
            // If the download fails, the error is logged and the job still runs with whatever
            // files were already collected, possibly none.
            try {
                files.addAll(ScriptFileHelper.getIFiles(scripts, false));
            } catch (CoreException | IOException | ExamException e) {
                Log.logger(this).error("Unable to download script files. "
                        + e.getMessage(), e);
            }
        }

        // save files to disk
        IWorkbenchPage activePage = RCPTools.getActivePage();
        // Writes unsaved editor changes to the collected files before the compile job is
        // scheduled; only dirty editors whose input adapts to one of those files are saved, and
        // the user is not prompted.
        if (activePage != null) {
            for (IEditorPart part : activePage.getDirtyEditors()) {
                if (files.contains(part.getEditorInput().getAdapter(IFile.class))) part.doSave(null);
            }
        }

        CompileJob job = new CompileJob(files);
        job.schedule();

        return null;
    }

    /**
     * Adds the underlying workspace file when the object is an IFileEditorInput; anything else is
     * ignored.
     */
    private static void addIfFileEditorInput(List<IFile> files, Object object) {
        if (object instanceof IFileEditorInput) {
            files.add(((IFileEditorInput) object).getFile());
        }
    }
}
