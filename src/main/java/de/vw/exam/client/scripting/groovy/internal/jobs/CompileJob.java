/*
 * Runs Groovy compilation as an Eclipse job, either for a whole project or for a list of files.
 * run picks the path: a given project compiles everything, while given files compile alone only if
 * their project, taken from the first file, is already recorded in the shared static map;
 * otherwise the whole project is compiled instead. A whole-project compile loads the script list
 * from the server, turns it into workspace files and passes them to compileFiles. compileFiles
 * clears error markers, compiles the batch with one classloader and flags each file as compiled,
 * retrying file by file when the batch fails. projectClosed drops the record, so the next file
 * compile of that project becomes a full compile again.
 */
package de.vw.exam.client.scripting.groovy.internal.jobs;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.scripting.groovy.internal.core.ExamGroovyCompiler;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import groovy.lang.GroovyClassLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/** <p>
 *  Compiles groovy scripts: either all scripts of a project or the given files.
 *  The first time files of a project are compiled, all scripts of that project are compiled.
 * </p>
 */
public class CompileJob extends Job {

    /**
     * Set only by the project constructor; when non-null it takes precedence over givenFiles in
     * run.
     */
    private IProject givenProject;
    private final List<IFile> givenFiles;
    /**
     * Used as a set: only the keys matter and every stored value is null. Weak keys let projects
     * that are no longer referenced drop out, and the synchronized wrapper guards access from jobs
     * running on separate worker threads.
     */
    private static final Map<IProject, Object> COMPILED_PROJECTS = Collections.synchronizedMap(new WeakHashMap<>());

    public static void projectClosed(final IProject closedProject) {
        COMPILED_PROJECTS.remove(closedProject);
    }

    public CompileJob(final IProject project) {
        this("Compile all Groovy Files", project, null);
    }

    public CompileJob(final List<IFile> files) {
        // files must not be null here, since its size goes into the job name.
        this("Compile " + files.size() + " Groovy Files...", null, files);
    }

    public CompileJob(final IFile file) {
        this("Compile Groovy File " + file.getName(), null, Collections.singletonList(file));
    }

    private CompileJob(final String name, final IProject project, final List<IFile> files) {
        super(name);
        this.givenProject = project;
        this.givenFiles = files;
        this.setUser(true);
    }

    @Override
    public IStatus run(final IProgressMonitor monitor) {

        final IProject project = this.givenProject;
        if (project != null) {
            return compileWholeProject(project, monitor);
        }
        final List<IFile> files = this.givenFiles;
        if (files == null || files.isEmpty()) {
            return Status.OK_STATUS;
        }
        // Only the first file's project is looked up, so the whole list is treated as belonging to
        // that project.
        final IFile file = files.get(0);
        final IProject projectFile = file.getProject();

        if (projectFile == null) {
            return Status.OK_STATUS;
        }
        // A full compile builds the server's script list and does not include the given files as
        // such.
        if (!COMPILED_PROJECTS.containsKey(projectFile)) {
            // project was not compiled yet --> so compile all of it
            return compileWholeProject(projectFile, monitor);
        }
        return compileFiles(files, monitor);
    }

    private static IStatus compileWholeProject(final IProject project, final IProgressMonitor monitor) {
        // Three ticks: one is consumed once the file list is loaded, and the rest goes to
        // compileFiles.
        final SubMonitor mon = SubMonitor.convert(monitor, "Downloading files...", 3);
        IStatus status = Status.OK_STATUS;
        try {
            final List<IFile> files = getFilesForCurrentProject();
            // A child monitor that is never used still consumes its tick, which advances the bar
            // past the download step.
            mon.newChild(1); // just move on on sub monitor
            status = compileFiles(files, mon);
        } catch (ExamException | CoreException | IOException ex) {
            status = ExamGroovyPlugin.createErrorStatus("Compilation failed. " + ex.getMessage(), ex);
        }
        // Recorded even when loading or compiling failed, so a failed full compile is not repeated
        // for every later file compile.
        COMPILED_PROJECTS.put(project, null);
        return status;
    }

    private static IStatus compileFiles(final List<IFile> files, final IProgressMonitor monitor) {

        // Three ticks per file, for example 12 for four files; beginTask below resets the
        // remaining work to one tick per file.
        final SubMonitor mon = SubMonitor.convert(monitor, "Deleting error markers...", 3 * files.size());
        // Checked after the monitor is set up; without it, files.get(0) below would throw on an
        // empty list.
        if (files.isEmpty()) {
            return Status.OK_STATUS;
        }
        for (final IFile f : files) {
            // Old markers go first, so after compiling only the errors from this run remain.
            ExamGroovyCompiler.deleteErrorMarkers(f);
            mon.newChild(1);
        }
        // get classloader and compile
        mon.beginTask("Compiling groovy files...", files.size());
        try {
            final IFile file = files.get(0);
            // The whole batch shares the classloader obtained for the first file.
            final GroovyClassLoader classLoader = ExamGroovyCompiler.getGroovyClassLoader(file);
            ExamGroovyCompiler.compile(files, classLoader, mon.newChild(2));
            // mark files as already compiled
            for (final IFile goodFile : files) {
                // Reached only when compile threw no CoreException, so every file in the batch
                // counts as good.
                ScriptFileHelper.setCompiled(goodFile, true);
            }
        } catch (CoreException e) {
            // A single-file call never retries again, which bounds the recursion at one level. The
            // statuses of the retries are not used, and the batch's error status is returned.
            if (files.size() > 1) {
                // retry the files one by one
                for (final IFile file : files) {
                    compileFiles(Arrays.asList(file), mon);
                }
            }
            return ExamGroovyPlugin.createErrorStatus("Compilation failed. " + e.getMessage(), e);
        }
        return Status.OK_STATUS;
    }

    private static List<IFile> getFilesForCurrentProject() throws ExamException, CoreException, IOException {
        // Loads every script through the server's groovy service, then maps them to workspace
        // files.
        final List<GSGroovyScriptCTO> scripts = ExamServerRepo.INSTANCE.srv().groovy().loadAll();
        return ScriptFileHelper.getIFiles(scripts, false);
    }

}
