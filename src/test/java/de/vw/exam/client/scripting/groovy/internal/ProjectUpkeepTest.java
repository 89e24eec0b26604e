/*
 * Drives the plug-in's project upkeep through the host's default project. Several tests first call
 * downloadScript so that the script caches and the project's temp folder hold something. They then
 * close and reopen the project, reload the server configuration or stop the bundle, and check what
 * the plug-in cleared, restored or left alone. A stopped bundle is always started again, so the
 * tests that follow find the project taken in.
 */
package de.vw.exam.client.scripting.groovy.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** Job 1: the plug-in keeps the host's projects ready for Groovy and cleans up after them. */
class ProjectUpkeepTest {

    private static final String SCRIPT = "package a\nclass A {}\n";

    /** Downloads the script A to the project, so that the caches and the temp folder hold it. */
    private static IFile downloadScript() throws Exception {
        // Host.serverData writes the script and its properties into a fresh data folder and waits
        // until the project is a Groovy project again, so the download below reads this content.
        Host.serverData("scripts/a/A.groovy", SCRIPT, "scripts/a/A.properties", "id=a1\nlockVersion=1\n");
        // The downloaded file must also be found under its package-qualified name a.A; the later
        // tests expect that lookup to come back null.
        IFile file = ScriptFileHelper.getIFile(new SGScriptTO("a1", "A", "a", "groovy", 1, ""), false);
        assertEquals(file, ScriptFileHelper.getIFileFromFullName("a.A"));
        assertTrue(file.getLocation().toFile().exists());
        return file;
    }

    @Test
    void startedPluginMakesHostProjectAGroovyProject() throws Exception {
        IProject project = Host.project();

        // assertArrayEquals compares position by position, so the Java, Groovy and host natures
        // must appear in exactly this sequence.
        assertArrayEquals(new String[] { JavaCore.NATURE_ID, MaintainEclipseProject.GROOVY_NATURE, "de.vw.exam.EXAMProjectNature" },
                project.getDescription().getNatureIds());
        // The Java builder must be absent from the build spec even though the Java nature is
        // present.
        assertFalse(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> c.getBuilderName().equals(JavaCore.BUILDER_ID)));
        IJavaProject javaProject = JavaCore.create(project);
        assertEquals(project.getFullPath().append("tmp/groovybin"), javaProject.getOutputLocation());
        // The raw classpath paths are compared as one string, which fixes both the order and the
        // count of the four entries: JRE, the Groovy support container, the plug-in's container
        // and the generated source folder.
        assertEquals("[org.eclipse.jdt.launching.JRE_CONTAINER, GROOVY_SUPPORT, EXAM_GROOVY, /EXAM/tmp/groovysrc]",
                Arrays.toString(Arrays.stream(javaProject.getRawClasspath()).map(IClasspathEntry::getPath).toArray()));
    }

    @Test
    void closingProjectClearsCachesAndTempFolderAndOpeningRestoresIt() throws Exception {
        IFile file = downloadScript();
        IProject project = file.getProject();

        project.close(null);
        assertNull(ScriptFileHelper.getIFileFromFullName("a.A"));
        // Closing must both drop the cache entry and delete the generated source folder from disk.
        assertFalse(project.getLocation().append("tmp/groovysrc").toFile().exists());

        project.open(null);
        // The temp folders reappear only after asynchronous work, so the test waits for them on
        // disk; the downloaded file itself is not restored.
        Host.waitFor("the reopened project's temp folders", () -> project.getFolder("tmp/groovysrc").getLocation().toFile().isDirectory());
        assertFalse(file.exists());
    }

    /** A new configuration takes the projects out and in again; doing that twice changes nothing more. */
    @Test
    void configChangeReincludesProjectsOnce() throws Exception {
        IFile file = downloadScript();
        IProject project = file.getProject();

        // Reloading twice shows that a second configuration change leaves the project as the first
        // did: three natures and four classpath entries, not more.
        ExamServerRepo.INSTANCE.reload();
        ExamServerRepo.INSTANCE.reload();

        assertNull(ScriptFileHelper.getIFileFromFullName("a.A"));
        assertFalse(file.getLocation().toFile().exists());
        assertTrue(project.getFolder("tmp/groovysrc").getLocation().toFile().isDirectory());
        assertEquals(3, project.getDescription().getNatureIds().length);
        assertEquals(4, JavaCore.create(project).getRawClasspath().length);
    }

    @Test
    void stoppingPluginCleansUpAndStopsListening() throws Exception {
        IFile file = downloadScript();
        IProject project = file.getProject();
        Bundle bundle = Platform.getBundle(ExamGroovyPlugin.PLUGIN_ID);

        // While the bundle is stopped, closing and reopening the project must not recreate the
        // temp folder, showing that the plug-in no longer reacts.
        bundle.stop();
        try {
            assertNull(ScriptFileHelper.getIFileFromFullName("a.A"));
            assertFalse(file.getLocation().toFile().exists());
            project.close(null);
            project.open(null);
            // Waiting for idle jobs makes sure any reaction to the reopen has already run before
            // the folder is checked.
            Host.waitFor("the jobs to end", () -> Job.getJobManager().isIdle());
            assertNotNull(project.getFolder("tmp/groovysrc").getLocation());
            assertFalse(project.getFolder("tmp/groovysrc").getLocation().toFile().exists());
        } finally {
            // Starting the bundle in finally leaves it running for later tests even when an
            // assertion above fails.
            bundle.start();
        }
        Host.waitFor("the restarted plug-in to take the project in", () -> project.getFolder("tmp/groovysrc").getLocation().toFile().isDirectory());
    }
}
