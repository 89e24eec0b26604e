/*
 * Builds each preference page on a shell that is never opened, and drives its widgets as a user
 * would: it sets values and fires SWT.Selection events, then calls performOk. The test then reads
 * what reached the preference stores. The editor page writes to this plug-in's store, and an
 * already open Groovy editor is checked for the new font. The colours page writes to the
 * Groovy-Eclipse store, and the Javadoc page keeps a list of locations. After each test the shell
 * is disposed and all editors are closed.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditor;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditorInput;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import org.codehaus.groovy.eclipse.GroovyPlugin;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 13: the Groovy editor, editor colours and Javadoc preference pages. */
class PreferencePagesTest {

    /**
     * JUnit creates a new test instance per method by default, so each test gets its own shell.
     */
    private final Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());

    @AfterEach
    void dispose() {
        shell.dispose();
        // Passing false discards editor changes without asking to save.
        RCPTools.getActivePage().closeAllEditors(false);
    }

    /**
     * The intersection bound allows init from IWorkbenchPreferencePage and createControl from
     * PreferencePage, and returns the concrete page type so callers need no cast.
     */
    private <P extends PreferencePage & IWorkbenchPreferencePage> P show(P page) {
        // init runs before createControl, the same order the workbench uses.
        page.init(PlatformUI.getWorkbench());
        page.createControl(shell);
        return page;
    }

    /** Sets the check boxes with the label; the colour page's bold boxes have theirs beside them, so "" finds them. */
    private static void check(Control page, String label, boolean selected) {
        for (Button button : Host.widgets(page, Button.class)) {
            // The SWT.CHECK test skips push and radio buttons, and the label is compared after
            // trimming.
            if ((button.getStyle() & SWT.CHECK) != 0 && button.getText().trim().equals(label)) {
                button.setSelection(selected);
                // setSelection alone fires no SWT listeners, so the event is sent by hand for the
                // page to notice the change.
                button.notifyListeners(SWT.Selection, null);
            }
        }
    }

    /** Font, size and style are stored and taken at once by an open editor. */
    @Test
    void editorPageStoresFontAndOpenEditorsTakeIt() throws Exception {
        IPreferenceStore store = ExamGroovyPlugin.getPrefStore();
        // The defaults are checked before anything changes: size 10, with line numbers shown.
        assertEquals(10, store.getDefaultInt(GroovyPrefs.CODE_FONT_SIZE));
        assertTrue(store.getDefaultBoolean(GroovyPrefs.LINE_NUMBER_RULER));
        Host.serverData("scripts/a/P.groovy", "package a\nclass P {}\n", "scripts/a/P.properties", "id=p1\n");
        IFile file = ScriptFileHelper.getIFile(new SGScriptTO("p1", "P", "a", "groovy", 1, ""), false);
        // A real editor is opened on a downloaded script before the page exists, so the test can
        // see an open editor react to the change.
        ExamGroovyEditor editor = (ExamGroovyEditor) RCPTools.openEditor(new ExamGroovyEditorInput(file, ScriptFileHelper.getScriptCTOForFile(file)),
                "editor.scripting.groovy.editGroovyScript");
        GroovyEditorPrefPage page = show(new GroovyEditorPrefPage());
        // The first combo on the page lists the fonts; the last entry is picked so the stored name
        // can be compared with it.
        Combo fonts = Host.widgets(page.getControl(), Combo.class).get(0);

        fonts.select(fonts.getItemCount() - 1);
        fonts.notifyListeners(SWT.Selection, null);
        // setText sends a Modify event itself, so no explicit notify is needed here.
        Host.widgets(page.getControl(), Text.class).get(0).setText("17");
        check(page.getControl(), "Bold", true);
        check(page.getControl(), "Show Line Numbers", false);
        // performOk returns true when the page accepts the values and stores them.
        assertTrue(page.performOk());

        assertEquals(fonts.getItem(fonts.getItemCount() - 1), store.getString(GroovyPrefs.CODE_FONT_NAME));
        assertEquals(17, store.getInt(GroovyPrefs.CODE_FONT_SIZE));
        assertTrue(store.getBoolean(GroovyPrefs.CODE_STYLE_BOLD));
        assertEquals(false, store.getBoolean(GroovyPrefs.LINE_NUMBER_RULER));
        // The editor's StyledText comes from getAdapter(Control.class); its font must already show
        // size 17 without the editor being reopened.
        FontData font = ((StyledText) editor.getAdapter(Control.class)).getFont().getFontData()[0];
        assertEquals(17, font.getHeight());
        // Masking with SWT.BOLD ignores any other style bits, such as italic.
        assertEquals(SWT.BOLD, font.getStyle() & SWT.BOLD);
    }

    /**
     * Checking with an empty label ticks every bold box; two of the bold keys are checked as
     * samples.
     */
    @Test
    void colorsPageStoresInGroovyEclipseStore() {
        EditorColorsPrefPage page = show(new EditorColorsPrefPage());

        check(page.getControl(), "", true);
        check(page.getControl(), "Enable semantic highlighting", false);
        assertTrue(page.performOk());

        // These keys live in the Groovy-Eclipse plug-in's store, not in this plug-in's.
        IPreferenceStore store = GroovyPlugin.getDefault().getPreferenceStore();
        assertTrue(store.getBoolean("groovy.editor.highlight.gjdk.color_bold"));
        assertTrue(store.getBoolean("groovy.editor.highlight.return.color_bold"));
        assertEquals(false, store.getBoolean("groovy.semantic.highlighting"));
    }

    /** Removing takes the selected entry out, Restore Defaults empties the list, OK stores it joined with ';'. */
    @Test
    void javadocPageRemovesResetsAndStoresLocations() {
        // Seeding through JavadocPrefConst means the page starts with two entries.
        JavadocPrefConst.setJavadocDictionarysPreference(new String[] { "/doc/a.zip", "/doc/b" });
        JavadocPrefPage page = show(new JavadocPrefPage());
        List list = Host.widgets(page.getControl(), List.class).get(0);
        assertArrayEquals(new String[] { "/doc/a.zip", "/doc/b" }, list.getItems());

        list.select(0);
        // Entry 0 is selected, so Remove leaves only /doc/b.
        Host.press((Composite) page.getControl(), "Remove");
        assertTrue(page.performOk());
        // Each entry is followed by ';', so a single entry is stored as "/doc/b;", and reading it
        // back splits it into one element.
        assertEquals("/doc/b;", ExamGroovyPlugin.getPrefStore().getString(JavadocPrefConst.JAVADOC_DICTIONARIES));
        assertArrayEquals(new String[] { "/doc/b" }, JavadocPrefConst.getJavadocDictionarysPreference());

        // Restore Defaults empties the list; after OK the stored string is empty, with no
        // separator.
        page.performDefaults();
        page.performOk();
        assertEquals("", ExamGroovyPlugin.getPrefStore().getString(JavadocPrefConst.JAVADOC_DICTIONARIES));
    }
}
