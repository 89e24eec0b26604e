/*
 * Runs scripts through the plug-in's run command and through its applicable-scripts menu, against
 * server data prepared by Host.serverData. Each test checks the status the run jobs report and the
 * text of the Groovy output console. A job listener added before each test collects the result of
 * every finished RunGroovyJob into results, which runAndWait and the menu test poll. After each
 * test the listener is removed and all editors are closed without saving, so runs and open files
 * do not carry over into the next test.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.host.BrowserView;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditorInput;
import de.vw.exam.client.scripting.groovy.internal.jobs.RunGroovyJob;
import de.vw.exam.client.scripting.groovy.internal.views.ExamGroovyConsole;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: running scripts, and the "Run Applicable Script" menu. */
class RunTest {

    /**
     * Server file holding the rights; each test writes one rights= line into it that allows or
     * withholds running or opening.
     */
    private static final String RIGHTS = "server.properties";
    private static final String HELLO = "package a\nclass Hello {\n    def run(api) {\n        println 'Hello from a script'\n    }\n}\n";
    private static final SGScriptTO HELLO_TO = new SGScriptTO("h1", "Hello", "a", "groovy", 1, "");

    private final List<IStatus> results = new ArrayList<>();
    /**
     * Only RunGroovyJob results are kept, so other jobs finishing in the workbench cannot end the
     * wait in runAndWait.
     */
    private final JobChangeAdapter listener = new JobChangeAdapter() {
        @Override
        public void done(IJobChangeEvent event) {
            if (event.getJob() instanceof RunGroovyJob) {
                results.add(event.getResult());
            }
        }
    };

    @BeforeEach
    void listen() {
        Job.getJobManager().addJobChangeListener(listener);
        // Clearing the console keeps output from earlier tests out of the contains checks.
        ExamGroovyConsole.clearConsole();
    }

    @AfterEach
    void stopListening() {
        Job.getJobManager().removeJobChangeListener(listener);
        RCPTools.getActivePage().closeAllEditors(false);
    }

    /**
     * Finds the console by its name; while it does not exist yet, the empty string makes contains
     * checks false so that waitFor keeps polling instead of failing.
     */
    private static String console() {
        for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if (console.getName().equals("Groovy_Output_Console")) {
                return ((MessageConsole) console).getDocument().get();
            }
        }
        return "";
    }

    /**
     * Runs the command with the object as the current selection, waits for the first run result,
     * then waits for all jobs so that the console output is complete. Only results.get(0) is
     * returned, so each call expects a single run.
     */
    private IStatus runAndWait(Object selected) throws Exception {
        Host.execute("de.vw.exam.client.scripting.groovy.run", new StructuredSelection(selected));
        Host.waitFor("the script to end", () -> !results.isEmpty());
        Host.waitForJobs();
        return results.get(0);
    }

    @Test
    void runPrintsScriptOutputBetweenHeaderAndEnd() throws Exception {
        Host.serverData(RIGHTS, "rights=EXECUTE_GROOVY_SCRIPT", "scripts/a/Hello.groovy", HELLO, "scripts/a/Hello.properties", "id=h1\n");

        assertTrue(runAndWait(HELLO_TO).isOK());

        Host.waitFor("the console to show the end", () -> console().contains("End of executing"));
        String text = console();
        // The pattern fixes the whole layout: a rule of 92 dashes, a header line ending with the
        // file name a.Hello.groovy, another rule, the script's output, a rule and the end line,
        // each ended by LF or CRLF. The (?s) flag lets .* cover the header's prefix.
        assertTrue(text.matches("(?s)-{92}\r?\n.*: Executing Groovy File: a\\.Hello\\.groovy\r?\n-{92}\r?\nHello from a script\r?\n-{92}\r?\nEnd of executing\r?\n"), text);
    }

    @Test
    void scriptWithErrorMarkersIsNotRun() throws Exception {
        // Turning println into 'println (' leaves a parenthesis open, so the file has error
        // markers and is refused before it executes.
        Host.serverData(RIGHTS, "rights=EXECUTE_GROOVY_SCRIPT", "scripts/a/Hello.groovy", HELLO.replace("println", "println ("),
                "scripts/a/Hello.properties", "id=h1\n");

        IStatus result = runAndWait(HELLO_TO);

        assertEquals("Error executing Groovy File: Cannot execute Groovy File. File contains error markers", result.getMessage());
        // Here the console line must end in CRLF, whereas the run output above accepts either line
        // ending.
        Host.waitFor("the console to show the error", () -> console().contains("Cannot execute Groovy File. File contains error markers\r\n"));
        assertFalse(console().contains("Hello from a script"));
    }

    @Test
    void userWithoutRunRightIsDenied() throws Exception {
        // Only the open right is granted, so the run must be denied and the execution header must
        // never be printed.
        Host.serverData(RIGHTS, "rights=OPEN_GROOVY_SCRIPT", "scripts/a/Hello.groovy", HELLO, "scripts/a/Hello.properties", "id=h1\n");

        IStatus result = runAndWait(HELLO_TO);

        assertTrue(result.getMessage().startsWith("Permission denied: "), result.getMessage());
        assertFalse(console().contains("Executing Groovy File"));
    }

    /** Running from the editor offers to save its changes first, and runs what was saved. */
    @Test
    void runFromModifiedEditorSavesItFirst() throws Exception {
        Path data = Host.serverData(RIGHTS, "rights=EXECUTE_GROOVY_SCRIPT", "scripts/a/Hello.groovy", HELLO, "scripts/a/Hello.properties",
                "id=h1\nlockVersion=1\n");
        // The script is fetched into the project and opened in the Groovy editor before the run,
        // so there is a dirty editor copy for the run to notice.
        IFile file = ScriptFileHelper.getIFile(HELLO_TO, true);
        ITextEditor editor = (ITextEditor) RCPTools.openEditor(new ExamGroovyEditorInput(file, ScriptFileHelper.getScriptCTOForFile(file)),
                "editor.scripting.groovy.editGroovyScript");
        Host.waitForJobs();
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        document.set(document.get().replace("Hello from a script", "Hello from the editor"));
        // The answerer is armed before the run because the save prompt opens while the command
        // executes; its timer polls every 100 ms until a dialog with a Yes button appears.
        List<String> dialogs = Host.answerDialog("Yes");

        assertTrue(runAndWait(HELLO_TO).isOK());

        // Exactly one dialog, Save Resources, was answered. The editor is clean afterwards, the
        // server file holds the edited text and the console prints it, which shows that the saved
        // version is what ran.
        assertEquals(List.of("Save Resources"), dialogs);
        assertFalse(editor.isDirty());
        assertTrue(Files.readString(data.resolve("scripts/a/Hello.groovy")).contains("Hello from the editor"));
        Host.waitFor("the console to show the new text", () -> console().contains("Hello from the editor"));
    }

    /**
     * Flattens a menu into strings: a submenu becomes its text followed by its own list, and an
     * action becomes its text with " (disabled)" added when it is disabled. Any other kind of item
     * fails the cast.
     */
    private static List<String> menu(MenuManager manager) {
        List<String> entries = new ArrayList<>();
        for (IContributionItem item : manager.getItems()) {
            if (item instanceof MenuManager) {
                entries.add(((MenuManager) item).getMenuText() + menu((MenuManager) item));
            } else {
                ActionContributionItem action = (ActionContributionItem) item;
                entries.add(action.getAction().getText() + (action.getAction().isEnabled() ? "" : " (disabled)"));
            }
        }
        return entries;
    }

    /**
     * The tree is refreshed and fully expanded so that the element's node exists before it is
     * selected; the menu test depends on this selection.
     */
    private static void select(ModelElementTO element) throws Exception {
        BrowserView browser = (BrowserView) RCPTools.getActivePage().showView(BrowserView.ID);
        TreeViewer viewer = (TreeViewer) browser.getSite().getSelectionProvider();
        viewer.refresh();
        viewer.expandAll();
        viewer.setSelection(new StructuredSelection(element));
    }

    /** Opens the submenu for the element selected in the browser, as the context menu does. */
    private static MenuManager openMenu() {
        // The first contribution item is cast to the submenu. A Show event on a throwaway SWT menu
        // makes the manager fill itself as opening the context menu would, and the test then reads
        // the manager's items after the SWT menu is disposed.
        MenuManager manager = (MenuManager) new ApplicableScriptsMenuItems().getContributionItems()[0];
        Menu swtMenu = manager.createContextMenu(RCPTools.getActiveWindow().getShell());
        swtMenu.notifyListeners(SWT.Show, new Event());
        swtMenu.dispose();
        return manager;
    }

    @Test
    void applicableScriptsMenuNestsGroupsAndRunsScriptForElement() throws Exception {
        String script = "package a\nclass %s {\n    def run(api, id) {\n        println '%s ' + api.getElement(id).name.displayText\n    }\n}\n";
        // Four scripts: Export in group T/Export, Check in group T, Any with no group for classes
        // and operations, and Other for operations only. For a class, the first three must be
        // listed and Other left out.
        Host.serverData(RIGHTS, "rights=EXECUTE_GROOVY_SCRIPT", "elements.properties", "c1=CLASS;a;Customer\n",
                "scripts/a/Export.groovy", String.format(script, "Export", "Exporting"), "scripts/a/Export.properties",
                "id=x1\ngroup=T/Export\napplicableTo=CLASS\n",
                "scripts/a/Check.groovy", String.format(script, "Check", "Checking"), "scripts/a/Check.properties",
                "id=x2\ngroup=T\napplicableTo=CLASS\n",
                "scripts/a/Any.groovy", String.format(script, "Any", "Any"), "scripts/a/Any.properties", "id=x3\napplicableTo=CLASS,OPERATION\n",
                "scripts/a/Other.groovy", String.format(script, "Other", "Other"), "scripts/a/Other.properties", "id=x4\napplicableTo=OPERATION\n");

        select(new ModelElementTO("c1", ElementKind.CLASS, "Customer", "a"));
        MenuManager menu = openMenu();

        assertEquals("Run Applicable Script", menu.getMenuText());
        // The slash in T/Export nests an Export submenu under T, and a script without a group goes
        // under <no Group>, which comes first here.
        assertEquals("[<no Group>[Any.groovy], T[Check.groovy, Export[Export.groovy]]]", menu(menu).toString());

        // Item 1 is the T submenu, and its item 1 is the Export submenu. Running that submenu's
        // only action makes Export.groovy print "Exporting" followed by the selected element's
        // name.
        MenuManager tools = (MenuManager) menu.getItems()[1];
        ((ActionContributionItem) ((MenuManager) tools.getItems()[1]).getItems()[0]).getAction().run();
        Host.waitFor("the script to end", () -> !results.isEmpty());
        assertTrue(results.get(0).isOK());
        Host.waitFor("the console to show the element", () -> console().contains("Exporting Customer"));
    }

    @Test
    void applicableScriptsMenuSaysWhenNothingMatches() throws Exception {
        // A diagram element that no script applies to must give a single disabled placeholder
        // entry.
        Host.serverData("elements.properties", "d1=DIAGRAM;a;Overview\n");
        select(new ModelElementTO("d1", ElementKind.DIAGRAM, "Overview", "a"));
        assertEquals("[<No matching scripts found> (disabled)]", menu(openMenu()).toString());

        // A data folder that does not exist, once reloaded, must give the same placeholder rather
        // than an error.
        System.setProperty(ExamServerRepo.DATA_FOLDER, "/nonexistent");
        ExamServerRepo.INSTANCE.reload();
        assertEquals("[<No matching scripts found> (disabled)]", menu(openMenu()).toString());
    }
}
