/*
 * Action that runs one script, optionally against a model element. run resolves the script to a
 * workspace file, compiling it first and waiting when it is not yet compiled. It then asks the
 * user to save any dirty editor for that file and schedules a RunGroovyJob with the file and
 * element. It also serves as an object action delegate, but it ignores the part and selection it
 * is given and always uses the constructor's script and element.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditorInput;
import de.vw.exam.client.scripting.groovy.internal.jobs.CompileJob;
import de.vw.exam.client.scripting.groovy.internal.jobs.RunGroovyJob;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.ScriptTO;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the selected Script on the server
 */
public class RunGroovyFile extends Action implements IObjectActionDelegate {

    private ScriptTO script;
    /**
     * Element the script runs against; null when the script is started from RunGroovy.
     */
    private ModelElementTO element;

    public RunGroovyFile(ScriptTO script, ModelElementTO element) {
        this.script = script;
        this.element = element;
        // The label is the display name followed by whatever FileTools.formatFileExtension returns
        // for the file type.
        this.setText(getNameFilename(script));
        this.setImageDescriptor(ImageHelper.getImageDescriptor(
                new ExamImageDescriptor(ExamGroovyPlugin.PLUGIN_ID, "icons/elcl16/run_exc.gif")));
    }
    
    private static String getNameFilename(ScriptTO script) {
        String name = script.getName().getDisplayText();
        String type = script.getFileType();
        String dotExt = FileTools.formatFileExtension(type, false);
        return name + dotExt;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // do nothing
    }

    @Override
    public void selectionChanged(IAction action, ISelection sel) {
        // do nothing
    }

    /**
     * Delegate entry point; the action argument is ignored.
     */
    @Override
    public void run(IAction action) {
        run();
    }

    public void run() {
        IFile file = getIFileFromAttachment(script);
        // No file means mapping or compiling failed, so nothing is run.
        if (file == null) return;

        checkOpenEditors(file);

        RunGroovyJob job = new RunGroovyJob(file, element);
        job.schedule();
    }

    /**
     * Returns the script's workspace file, or null when it cannot be mapped or compiled. join
     * blocks the calling thread until the compile job ends, and a result that is not OK aborts. A
     * file that does not exist is returned without a compile check. Any exception is logged and
     * also gives null.
     */
    private static IFile getIFileFromAttachment(ScriptTO scriptTO) {

        IFile file;
        try {
            file = ScriptFileHelper.getIFile(scriptTO, false);
            if (file != null && file.exists()
                    && !ScriptFileHelper.isCompiled(file)) {
                Job job = new CompileJob(file);
                job.schedule();
                job.join();
                if (!job.getResult().isOK()) {
                    return null;
                }
            }
        } catch (Exception e) {
            Log.logger(RunGroovyFile.class).error("Error mapping Script to File: "+e.getMessage(), e);
            return null;
        }
        return file;
    }

    /**
     * Asks the user whether to save a modified editor of the given file
     */
    private static void checkOpenEditors(IFile file) {
        // Without an active page there are no editors to check.
        IWorkbenchPage activePage = RCPTools.getActivePage();
        if (activePage == null) return;

        final Display display = PlatformUI.getWorkbench().getDisplay();

        for (final IEditorPart editorPart : activePage.getDirtyEditors()) {

            final IEditorInput input = editorPart.getEditorInput();
            final IFile f = Adapters.adapt(input, IFile.class);
            if (file.equals(f) && f != null) {
                // The prompt is built inside the runnable because dialogs must be opened on the
                // display thread; for Groovy editor inputs it uses the input's name, and for
                // others the file name.
                Runnable runnable = () -> {
                    String name;
                    if (input instanceof ExamGroovyEditorInput) {
                        ExamGroovyEditorInput eInput = (ExamGroovyEditorInput) input;
                        name = eInput.getName();
                    } else {
                        name = f.getName();
                    }

                    String msg = MessageFormat.format("{0} has been modified. Save changes?", name);

                    boolean answer = MessageDialog.openQuestion(display
                                    .getActiveShell(),
                            "Save Resources", msg);
                    if (answer) {
                        editorPart.doSave(null);
                    }
                };
                // syncExec runs the prompt on the display thread and waits for the answer, so any
                // save happens before run schedules the job.
                display.syncExec(runnable);
            }
        }


    }

}
