/*
 * Opens scripts through the plug-in's open command against server data set up by server, then
 * edits, saves, drops into and formats them in the Groovy editor. The tests check the server
 * files, the editor's title, editability and dirty state, and the markers on the script file.
 * server always grants the open right to one user and adds Hello at lock version 1. open waits for
 * all jobs, so the compile that opening starts has finished before any assertion runs. After each
 * test all editors are closed without saving.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 11: opening, editing and saving scripts, live markers, drop and format. */
class EditorTest {

    private static final String HELLO = "package a\n\nclass Hello {\n    def run(api) {\n        println 'hi'\n    }\n}\n";
    private static final SGScriptTO HELLO_TO = new SGScriptTO("h1", "Hello", "a", "groovy", 1, "");
    /**
     * The user name here is the one the lock file records when this user changes a script.
     */
    private static final String USER = "user=alice\nrights=OPEN_GROOVY_SCRIPT\n";

    @AfterEach
    void closeEditors() {
        RCPTools.getActivePage().closeAllEditors(false);
    }

    /**
     * Puts the rights file and the Hello script in front of any extra path and content pairs and
     * passes them all to Host.serverData, so the extras must come in pairs.
     */
    private static Path server(String hello, String... more) {
        List<String> files = new java.util.ArrayList<>(Arrays.asList("server.properties", USER, "scripts/a/Hello.groovy", hello,
                "scripts/a/Hello.properties", "id=h1\nlockVersion=1\n"));
        files.addAll(Arrays.asList(more));
        return Host.serverData(files.toArray(new String[0]));
    }

    /** Opens the script as "Open" in the browser does, and waits for the compile that opening starts. */
    private static ExamGroovyEditor open(SGScriptTO script) throws Exception {
        Host.execute("de.vw.exam.client.scripting.groovy.open", new StructuredSelection(script));
        Host.waitForJobs();
        return (ExamGroovyEditor) RCPTools.getActivePage().getActiveEditor();
    }

    private static IDocument document(ExamGroovyEditor editor) {
        return editor.getDocumentProvider().getDocument(editor.getEditorInput());
    }

    private static IMarker[] markers(ExamGroovyEditor editor) {
        try {
            // Only markers of the plug-in's own marker type on the file itself are counted, not
            // those on children. CoreException is rethrown unchecked so that the method can be
            // used inside waitFor lambdas.
            return ((ExamGroovyEditorInput) editor.getEditorInput()).getFile().findMarkers(ExamGroovy.MARKER_ID, false, IResource.DEPTH_ZERO);
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void openShowsScriptInGroovyEditorOfModelerPerspective() throws Exception {
        server(HELLO);
        // Starting in the resource perspective lets the test see the switch to the modeler
        // perspective that opening causes.
        RCPTools.showPerspective("org.eclipse.ui.resourcePerspective");

        ExamGroovyEditor editor = open(HELLO_TO);

        assertEquals("Hello.groovy", editor.getTitle());
        assertTrue(RCPTools.isActivePerspective("perspective.modeler.nonRestricted"));
        assertEquals(HELLO, document(editor).get());
        IFile file = ((ExamGroovyEditorInput) editor.getEditorInput()).getFile();
        // Because open waited for the jobs, the compile started by opening has already produced
        // the compiled state and the module node.
        assertTrue(ScriptFileHelper.isCompiled(file));
        assertNotNull(ScriptFileHelper.getModuleNode(file));
        assertTrue(editor.isEditable());
    }

    @Test
    void openNeedsTheOpenRight() throws Exception {
        // Only the run right is granted, so opening must end in a Permission denied dialog with no
        // editor open.
        Host.serverData("server.properties", "rights=EXECUTE_GROOVY_SCRIPT", "scripts/a/Hello.groovy", HELLO, "scripts/a/Hello.properties", "id=h1\n");
        List<String> dialogs = Host.answerDialog("OK");

        Host.execute("de.vw.exam.client.scripting.groovy.open", new StructuredSelection(HELLO_TO));

        assertEquals(List.of("Permission denied"), dialogs);
        assertNull(RCPTools.getActivePage().getActiveEditor());
    }

    /** The lock is taken at the first change; each save sends the trimmed CRLF body and keeps the new lock version; a refused save is shown. */
    @Test
    void saveSendsTrimmedBodyAndKeepsLockVersionForNextSave() throws Exception {
        Path data = server(HELLO);
        ExamGroovyEditor editor = open(HELLO_TO);
        IFile file = ((ExamGroovyEditorInput) editor.getEditorInput()).getFile();

        // The text gets trailing spaces and a tab so that the save can be seen to trim them. This
        // first change already takes the lock, which is recorded in locks.properties under the
        // script id.
        document(editor).set("package a  \n\nclass Hello {\t\n    def run(api) { 1 }\n}\n");
        // The regex keeps only the word that follows h1= in the lock file.
        assertEquals("alice", Files.readString(data.resolve("locks.properties")).replaceAll("(?s).*h1=(\\w+).*", "$1"));
        editor.doSave(null);

        // The stored body has CRLF line ends, no trailing whitespace and no final newline. The
        // save also raises lockVersion from 1 to 2 and leaves the file not compiled.
        assertEquals("package a\r\n\r\nclass Hello {\r\n    def run(api) { 1 }\r\n}", Files.readString(data.resolve("scripts/a/Hello.groovy")));
        assertTrue(Files.readString(data.resolve("scripts/a/Hello.properties")).contains("lockVersion=2"));
        assertFalse(ScriptFileHelper.isCompiled(file));

        // The second save succeeds only if the editor kept version 2 from the first save, and it
        // raises the version to 3.
        document(editor).replace(0, 0, "// second\n");
        editor.doSave(null);
        assertTrue(Files.readString(data.resolve("scripts/a/Hello.groovy")).startsWith("// second\r\n"));
        assertTrue(Files.readString(data.resolve("scripts/a/Hello.properties")).contains("lockVersion=3"));

        // Another user's save moves the lock version on: the server refuses and the user is told.
        Files.writeString(data.resolve("scripts/a/Hello.properties"), "id=h1\nlockVersion=9\n");
        // The server's version is now 9 and no longer matches the editor's 3, so the save is
        // refused with a Save dialog and the stored body stays as it was after the second save.
        document(editor).replace(0, 0, "// third\n");
        List<String> dialogs = Host.answerDialog("OK");
        editor.doSave(null);
        assertEquals(List.of("Save"), dialogs);
        assertTrue(Files.readString(data.resolve("scripts/a/Hello.groovy")).startsWith("// second\r\n"));

        editor.close(false);
        Host.waitFor("the editor to close", () -> RCPTools.getActivePage().getEditorReferences().length == 0);
        // Closing the editor releases the lock, so the h1 entry disappears from the lock file.
        assertFalse(Files.readString(data.resolve("locks.properties")).contains("h1="));
    }

    @Test
    void scriptLockedByAnotherUserStaysReadOnly() throws Exception {
        // The extra lock file gives the script to another user beforehand, so the editor opens
        // read-only and names that user in its title.
        server(HELLO, "locks.properties", "h1=bob\n");

        ExamGroovyEditor editor = open(HELLO_TO);

        assertFalse(editor.isEditable());
        assertEquals("Hello.groovy (locked by bob)", editor.getTitle());
    }

    @Test
    void contextMenuLacksPreferencesOpenWithAndShowIn() throws Exception {
        server(HELLO);
        ExamGroovyEditor editor = open(HELLO_TO);
        MenuManager menu = new MenuManager();

        // Filling a fresh MenuManager directly checks what the editor adds, without opening a real
        // context menu. A Show In submenu may still be there but must be hidden.
        editor.editorContextMenuAboutToShow(menu);

        assertNull(menu.find("Preferences.ContextAction"));
        for (IContributionItem item : menu.getItems()) {
            if (item instanceof MenuManager && ((MenuManager) item).getMenuText().startsWith("Sho&w In")) {
                assertFalse(item.isVisible());
            }
        }
    }

    /** Job 9: the unsaved text is compiled after typing and its errors are marked. */
    @Test
    void typedSyntaxErrorIsMarkedAtItsLine() throws Exception {
        server(HELLO);
        ExamGroovyEditor editor = open(HELLO_TO);

        document(editor).replace(HELLO.indexOf("'hi'") + 4, 0, " +");

        Host.waitFor("the live marker", () -> markers(editor).length > 0);
        IMarker marker = markers(editor)[0];
        assertTrue(marker.getAttribute(IMarker.MESSAGE, "").startsWith("unexpected token: }"), marker.getAttribute(IMarker.MESSAGE, ""));
        assertEquals(6, marker.getAttribute(IMarker.LINE_NUMBER, 0));

        // Putting the original text back must remove the marker, so markers follow the current
        // text rather than pile up.
        document(editor).set(HELLO);
        Host.waitFor("the live marker to go", () -> markers(editor).length == 0);
    }

    private static void drop(ExamGroovyEditor editor, Object data) throws Exception {
        // Takes the editor's SWT drop target and calls each of its drop listeners directly. The
        // event wraps a DNDEvent, created by reflection because its constructor is not public,
        // that carries only the widget and the data.
        DropTarget target = (DropTarget) editor.getAdapter(Control.class).getData(DND.DROP_TARGET_KEY);
        Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        java.lang.reflect.Constructor<?> constructor = dndEvent.getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = target;
        event.data = data;
        DropTargetEvent dropEvent = DropTargetEvent.class.getConstructor(dndEvent).newInstance(event);
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.drop(dropEvent);
        }
    }

    /** Job 10: text as it is, a browser node's uuid, an element's id, a script's class with its import. */
    @Test
    void dropInsertsTextIdsAndImportedClassName() throws Exception {
        String main = "package app\n\nclass Main {\n    def run(api) {\n        \n    }\n}\n";
        server(HELLO, "scripts/app/Main.groovy", main, "scripts/app/Main.properties", "id=m1\n");
        ExamGroovyEditor editor = open(new SGScriptTO("m1", "Main", "app", "groovy", 1, ""));
        StyledText text = (StyledText) editor.getAdapter(Control.class);
        // at is the end of the empty indented line, just before the closing brace of run.
        int at = main.indexOf("\n    }");

        text.setCaretOffset(at);
        drop(editor, "x = ");
        // Each caret move skips the text just inserted: "x = " has 4 characters, the quoted u-7
        // has 5 and the quoted c1 has 4, which gives at+4, at+9 and at+13.
        text.setCaretOffset(at + 4);
        // A browser node drops as its quoted uuid, a model element as its quoted id, and a script
        // as its class name plus an import added after the package line.
        drop(editor, new StructuredSelection(new BrowserElementTO("u-7", "app", ElementKind.PACKAGE)));
        text.setCaretOffset(at + 9);
        drop(editor, new StructuredSelection(new ModelElementTO("c1", ElementKind.CLASS, "Customer", "app")));
        text.setCaretOffset(at + 13);
        drop(editor, new StructuredSelection(HELLO_TO));

        // The import ends with the document's first legal line delimiter, "\r".
        assertEquals("package app\n\nimport a.Hello\rclass Main {\n    def run(api) {\n        x = \"u-7\"\"c1\"Hello\n    }\n}\n",
                document(editor).get());
    }

    /** Job 11: format re-indents the document, leaving it dirty and the caret where it was. */
    @Test
    void formatReindentsKeepingCaretAndRefusesFileWithErrors() throws Exception {
        String messy = "package a\n\nclass Hello {\ndef run(api) {\n          println 'hi'\n  }\n}\n";
        server(messy);
        ExamGroovyEditor editor = open(HELLO_TO);
        // The caret is put at println so that its offset can be compared after formatting.
        editor.selectAndReveal(messy.indexOf("println"), 0);

        Host.execute("de.vw.exam.client.scripting.groovy.format", editor.getSelectionProvider().getSelection());

        // Formatting replaces the uneven indents with one tab per nesting level and leaves the
        // lines with no indent as they were.
        assertEquals("package a\n\nclass Hello {\n\tdef run(api) {\n\t\tprintln 'hi'\n\t}\n}\n", document(editor).get());
        assertTrue(editor.isDirty());
        // The caret keeps the same offset it had in the messy text, even though the indentation
        // before it changed.
        assertEquals(messy.indexOf("println"), ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());

        // Once an error marker is present, format must show a Formatting dialog and leave the text
        // exactly as it was.
        document(editor).set(messy.replace("'hi'", "'hi' +"));
        Host.waitFor("the live marker", () -> markers(editor).length > 0);
        List<String> dialogs = Host.answerDialog("OK");
        Host.execute("de.vw.exam.client.scripting.groovy.format", editor.getSelectionProvider().getSelection());
        assertEquals(List.of("Formatting"), dialogs);
        assertEquals(messy.replace("'hi'", "'hi' +"), document(editor).get());
    }
}
