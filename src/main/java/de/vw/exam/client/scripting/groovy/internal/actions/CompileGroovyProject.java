/*
 * Command handler that compiles a whole project: if the first selected element is an IProject, it
 * gets a CompileJob when the project is open and an information dialog otherwise.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.scripting.groovy.internal.jobs.CompileJob;
import de.vw.exam.client.utilities.util.project.ProjectHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class CompileGroovyProject extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IStructuredSelection selection = (IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event);
        Object prj = selection.getFirstElement();

        // Other selections, including an empty one, do nothing.
        if (!(prj instanceof IProject)) return null;

        IProject project = (IProject) prj;

        // A closed project's files cannot be compiled, so the user is told to open it first and no
        // job is scheduled.
        if (ProjectHelper.isOpen(project)) {
            CompileJob job = new CompileJob(project);
            job.schedule();
        } else {
            Shell shell = HandlerUtil.getActiveShellChecked(event);
            MessageDialog.openInformation(shell, "Project is closed",
                    "Cannot compile files for a closed project.\nPlease open the project first and repeat the command.");
        }

        return null;

    }

}
