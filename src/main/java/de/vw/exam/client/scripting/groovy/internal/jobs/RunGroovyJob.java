/*
 * Runs one Groovy script file after checking the user's right to execute scripts. It compiles the
 * file by scheduling a CompileJob and waiting for it, then refuses to run if the file carries
 * Groovy error markers. Otherwise it parses the file with that file's Groovy classloader, creates
 * an instance and calls its run method with a scripting API, plus the id of a model element when
 * one is given. During the call System.out is redirected to the Groovy console stream and restored
 * afterwards. Any exception is written to the console and returned as an error status.
 */
package de.vw.exam.client.scripting.groovy.internal.jobs;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.scripting.api.ModelAccessAPIFactory;
import de.vw.exam.client.scripting.api.ScriptingAPI;
import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.scripting.groovy.internal.core.ExamGroovyCompiler;
import de.vw.exam.client.scripting.groovy.internal.views.ExamGroovyConsole;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.types.FunctionalRight;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RunGroovyJob extends WorkspaceJob {

    private static final String SEPARATOR = "--------------------------------------------------------------------------------------------";
    private final IFile givenFile;
    /**
     * Optional; when null, the script's run method receives only the API.
     */
    private final ModelElementTO element;

    public RunGroovyJob(final IFile file, final ModelElementTO element) {
        super("Running Groovy File: " + file.getName());
        this.givenFile = file;
        this.element = element;
        this.setUser(true);
    }

    /**
     * Only a connected server can deny execution; with no server or no connection the method
     * returns true, so scripts run offline.
     */
    private static boolean checkPermission() {
        final ExamServer server = ExamServerRepo.INSTANCE.get();
        if (server != null && server.isConnected()) {
            return server.hasFunctionalRight(FunctionalRight.EXECUTE_GROOVY_SCRIPT);
        }
        return true;
    }

    @Override
    public IStatus runInWorkspace(final IProgressMonitor givenMonitor) {

        if (!checkPermission()) {
            final String msg = "Permission denied: You are not allowed to execute scripts. Please contact your model administrator.";
            return ExamGroovyPlugin.createErrorStatus(msg, null);
        }
        final IProgressMonitor progress;
        // Replacing a null monitor means the later progress calls need no null checks.
        if (givenMonitor == null) {
            progress = new NullProgressMonitor();
        } else {
            progress = givenMonitor;
        }
        // --------------------------------------------------------------------
        final IFile file = this.givenFile;

        // Saved before any redirection so the inner finally can put it back.
        final PrintStream originalOut = System.out;
        // The reader decodes the file with the plugin's source charset and is closed by
        // try-with-resources whether the run succeeds or fails.
        try (InputStreamReader reader = new InputStreamReader(file.getContents(), ExamGroovy.SOURCE_CHARSET)) {
            try (PrintStream out = new PrintStream(ExamGroovyConsole.getOutputStream())) {

                // compile / build before run, if necessary...
                buildGroovyContent(file, progress);
                // --------------------------------------------------------------------
                // Check whether the file has error markers
                if (hasProblemMarkers(file)) {
                    // Checked after buildGroovyContent has joined the compile job, so the markers
                    // reflect this compile.
                    throw new Exception("Cannot execute Groovy File. File contains error markers");
                }

                final GroovyClassLoader groovyClassLoader = ExamGroovyCompiler.getGroovyClassLoader(file);

                // The class is parsed again from source here, named after the file, rather than
                // taken from the compiled output.
                final Class<?> groovyClass = groovyClassLoader.parseClass(reader, file.getName());
                progress.beginTask("Running Groovy File: " + groovyClass.getName(), IProgressMonitor.UNKNOWN);

                // Reflection errors from newInstance, and a ClassCastException if the class is not
                // a GroovyObject, fall through to the catch below.
                final GroovyObject groovyObject = (GroovyObject) groovyClass.newInstance();
                try {
                    // Redirected inside the inner try so the finally always restores the original
                    // stream, even when the script throws.
                    System.setOut(out);
                    // --------------------------------------------------------------------
                    out.println(RunGroovyJob.SEPARATOR);
                    out.println(new Date() + ": " + //$NON-NLS-1$
                            "Executing Groovy File: " + groovyClass.getName() + ".groovy");
                    out.println(RunGroovyJob.SEPARATOR);

                    final ScriptingAPI api = ModelAccessAPIFactory.createScriptingAPI(ExamServerRepo.INSTANCE.srv());

                    // Invokes the 'run' method in the groovy file with the created scripting API
                    // and, if an element is given, the element's id.
                    if (this.element != null) {
                        // The script's run method must accept two arguments in this case: the API
                        // and the element id.
                        groovyObject.invokeMethod("run", new Object[] { api, this.element.getId() });
                    } else {
                        groovyObject.invokeMethod("run", api);
                    }

                } finally {
                    // Restored before the footer is written; the footer still goes to the console
                    // through out.
                    System.setOut(originalOut);
                    out.println(RunGroovyJob.SEPARATOR);
                    out.println("End of executing");
                }
            }
        } catch (final Exception e) {
            // Some exceptions, such as a NullPointerException, carry no message, so toString
            // supplies the class name instead.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.toString();
            }
            ExamGroovyConsole.errorln(msg);
            return ExamGroovyPlugin.createErrorStatus("Error executing Groovy File: " + msg, e);
        } finally {
            // Runs after both success and failure inside the try, but not after an early
            // permission-denied return.
            progress.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Looks only at markers of the ExamGroovy type on the file itself (no subtypes, depth zero). A
     * CoreException is logged and counted as no markers, so the run goes ahead.
     */
    private static boolean hasProblemMarkers(final IFile file) {

        try {
            final IMarker[] markers = file.findMarkers(ExamGroovy.MARKER_ID, false,
                    IResource.DEPTH_ZERO);
            if (markers.length <= 0) {
                return false;
            }
        } catch (final CoreException e) {
            Log.logger(RunGroovyJob.class).error(e);
            return false;
        }
        return true;
    }

    /**
     * Blocks until a CompileJob for this one file has finished. A canceled monitor skips
     * compiling, and any failure is only logged, so the marker check in runInWorkspace is what
     * stops a broken script.
     */
    private static void buildGroovyContent(final IFile file,
            final IProgressMonitor monitor) {

        try {
            if (monitor.isCanceled()) {
                return;
            }

            // Clears markers first; CompileJob clears them again for the same file.
            ExamGroovyCompiler.deleteErrorMarkers(file);
            Job job = new CompileJob(file);
            job.schedule();
            // join blocks this job until the compile finishes; an InterruptedException lands in
            // the catch below and is logged.
            job.join();
        } catch (final Exception e) {
            monitor.worked(1);
            Log.logger(RunGroovyJob.class).error("error building groovy files", e);
        }
    }

}
