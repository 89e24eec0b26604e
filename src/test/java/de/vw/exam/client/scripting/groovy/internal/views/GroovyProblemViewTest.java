/*
 * Fills the problems view with markers of the plug-in's marker type and reads the table back as
 * text rows. The markers come either from compiling a broken script or from running
 * AddErrorMarkerTask directly in a workspace operation. The first test adds a copy of a marker and
 * expects one row, then opens the editor from that row and checks the selection offset. The second
 * test checks how header clicks sort the rows by several keys. After each test the view is hidden
 * and all editors are closed, so every test shows the view anew.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.scripting.groovy.internal.core.AddErrorMarkerTask;
import de.vw.exam.client.scripting.groovy.internal.core.ErrorMarkerBuilder;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditor;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 12: the Groovy problems view. */
class GroovyProblemViewTest {

    private static final String VIEW_ID = "de.vw.exam.client.scripting.groovy.problems";

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /**
     * refresh makes the viewer read the markers created just before the view is shown.
     */
    private static GroovyProblemView showView() throws Exception {
        GroovyProblemView view = (GroovyProblemView) page().showView(VIEW_ID);
        view.getTableViewer().refresh();
        return view;
    }

    private static List<String> rows(Table table, int... columns) {
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            rows.add(String.join("|", Arrays.stream(columns).mapToObj(item::getText).toList()));
        }
        return rows;
    }

    @AfterEach
    void closeViewAndEditors() {
        page().hideView(page().findView(VIEW_ID));
        page().closeAllEditors(false);
    }

    @Test
    void viewListsMarkersOnceAndOpensScriptAtMarker() throws Exception {
        String bad = "package a\n\nclass Bad {\n    def x = foo(\n}\n";
        Host.serverData("scripts/a/Bad.groovy", bad, "scripts/a/Bad.properties", "id=b1\n");
        Host.execute("de.vw.exam.client.scripting.groovy.compile", new StructuredSelection(new SGScriptTO("b1", "Bad", "a", "groovy", 1, "")));
        Host.waitForJobs();
        IFile file = Host.project().getFile("tmp/groovysrc/a/Bad.groovy");
        IMarker marker = file.findMarkers(ExamGroovy.MARKER_ID, false, IResource.DEPTH_ZERO)[0];
        // A second marker with the same attributes on the same file; the single expected row below
        // shows the copy is listed once.
        file.createMarker(ExamGroovy.MARKER_ID).setAttributes(marker.getAttributes());

        Table table = showView().getTableViewer().getTable();

        assertEquals(List.of("|expecting ')', found '}'|EXAM|a.Bad.groovy|b1|line 5"), rows(table, 0, 1, 2, 3, 4, 5));

        showView().openGroovyEditor(new StructuredSelection(table.getItem(0).getData()));
        ExamGroovyEditor editor = (ExamGroovyEditor) page().getActiveEditor();
        // Opening from the row selects the text at the marker's start, which is the offset of that
        // closing brace.
        assertEquals(bad.lastIndexOf('}'), ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset());
    }

    /** A header click sorts by that column first, keeping the earlier keys, each with its direction. */
    @Test
    void headerClicksSortByUpToThreeColumns() throws Exception {
        // Empty server data; the markers are added by hand to an empty file instead of coming from
        // a compile.
        Host.serverData();
        IFile file = Host.project().getFile("tmp/groovysrc/Sorted.groovy");
        file.create(new ByteArrayInputStream(new byte[0]), true, null);
        for (String messageAndLine : new String[] { "b:1", "a:2", "a:1" }) {
            String[] m = messageAndLine.split(":");
            ErrorMarkerBuilder data = new ErrorMarkerBuilder(m[0], Integer.parseInt(m[1]), 0, 0, null);
            // Each marker is added inside a workspace run with no progress monitor.
            ResourcesPlugin.getWorkspace().run(new AddErrorMarkerTask(file, null, data), null);
        }
        Table table = showView().getTableViewer().getTable();
        TableColumn location = table.getColumn(5);
        TableColumn description = table.getColumn(1);

        // Resets the direction shown in the header before the first click.
        table.setSortDirection(SWT.NONE);
        location.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("a|line 1", "b|line 1", "a|line 2"), rows(table, 1, 5));
        location.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("a|line 2", "a|line 1", "b|line 1"), rows(table, 1, 5));
        description.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("a|line 2", "a|line 1", "b|line 1"), rows(table, 1, 5));
        description.notifyListeners(SWT.Selection, null);
        // A second Description click reverses only that key: b comes first, and the a rows keep
        // their descending line order.
        assertEquals(List.of("b|line 1", "a|line 2", "a|line 1"), rows(table, 1, 5));
    }
}
