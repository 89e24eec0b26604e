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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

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

    /** Waits until no job has run or waited to run for a while. */
    public static void waitForJobs() {
        long[] idleSince = { System.currentTimeMillis() };
        waitFor("the jobs to end", () -> {
            if (!Job.getJobManager().isIdle()) {
                idleSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - idleSince[0] > 300;
        });
    }

    /** Runs the plug-in's command, as a menu entry does, on the given selection. */
    public static void execute(String commandId, ISelection selection) throws Exception {
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
        IEvaluationContext context = handlers.createContextSnapshot(true);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
        handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null, context);
    }

    /** Answers the next dialog that opens by pressing the button with the label; gives its title in the list. */
    public static List<String> answerDialog(String button) {
        List<String> titles = new ArrayList<>();
        Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    String title = shell.getText();
                    if (shell.getData() instanceof Dialog && shell.isVisible() && press(shell, button)) {
                        titles.add(title);
                    }
                }
                if (titles.isEmpty()) {
                    display.timerExec(100, this);
                }
            }
        });
        return titles;
    }

    /** The control and its descendants of the type, in tree order. */
    public static <T extends Control> List<T> widgets(Control root, Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                result.addAll(widgets(child, type));
            }
        }
        return result;
    }

    /** Presses the button with the label, wherever it is below the composite. */
    public static boolean press(Composite composite, String label) {
        for (Control control : composite.getChildren()) {
            if (control instanceof Button && ((Button) control).getText().replace("&", "").equals(label)) {
                control.notifyListeners(SWT.Selection, new Event());
                return true;
            }
            if (control instanceof Composite && press((Composite) control, label)) {
                return true;
            }
        }
        return false;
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
