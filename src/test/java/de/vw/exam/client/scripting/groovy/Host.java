package de.vw.exam.client.scripting.groovy;

import static org.junit.jupiter.api.Assertions.fail;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.scripting.groovy.internal.MaintainEclipseProject;
import de.vw.exam.client.utilities.util.project.ProjectHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

/**
 * What the tests need of the host: its default project once the plug-in has taken it in, a data
 * folder for its server, and waiting while the UI thread goes on.
 */
public final class Host {

    private Host() {
    }

    /** Runs the UI thread's events until the condition holds; fails after a minute. */
    public static void waitFor(String what, BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            if (display == null || !display.readAndDispatch()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The host's default project, once the plug-in has made it a Groovy project. */
    public static IProject project() {
        waitFor("the default project to take the Groovy nature", () -> {
            IProject p = ProjectHelperExam.getDefaultEXAMProject();
            return p != null && ProjectHelper.hasNature(p, MaintainEclipseProject.GROOVY_NATURE)
                    && p.getFolder("tmp/groovybin").exists() && p.getFolder("tmp/groovysrc").exists();
        });
        return ProjectHelperExam.getDefaultEXAMProject();
    }

    /**
     * Connects the host server to a new data folder holding the given files, given as pairs of
     * relative path and content, and waits for the project the change of configuration re-includes.
     */
    public static Path serverData(String... pathsAndContents) {
        try {
            Path dir = Files.createTempDirectory("server-data");
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                Path file = dir.resolve(pathsAndContents[i]);
                Files.createDirectories(file.getParent());
                Files.writeString(file, pathsAndContents[i + 1]);
            }
            System.setProperty(ExamServerRepo.DATA_FOLDER, dir.toString());
            project();
            ExamServerRepo.INSTANCE.reload();
            project();
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
