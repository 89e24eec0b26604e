/*
 * Shows Groovy problem markers from the workspace in a sortable six-column table and opens the
 * affected script in the Groovy editor on double-click. createPartControl builds the table,
 * attaches a new marker content provider, the shared label provider and the shared
 * GroovyMarkerComparator, and uses the workspace as input. Clicking a column header makes that
 * column the first sort key in the comparator and toggles the sort direction. Double-clicking
 * resolves the marker's file to a script and reveals the marker's start offset in the editor.
 * tableViewer is set in createPartControl, and getTableViewer fails until then.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditor;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditorInput;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class GroovyProblemView extends ViewPart {

    // TODO: do not rely on a certain order. Use some key and map it to these name.
    static final String[] COLUMN_NAMES = //
        { "", "Description", "Project", "Resource", "ID", "Location" };

    /** the tableviewer for displaying markers */
    private TableViewer tableViewer;

    /**
     * Returns the table viewer used to show the markers.
     * @return TableViewer
     */
    TableViewer getTableViewer() {
        return Checks.requireNonNull(this.tableViewer, "View not initialized");
    } // method getTableViewer

    /**
     * One listener is shared by every column header and works out the clicked column from the
     * event.
     */
    private final SelectionAdapter sortSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(final SelectionEvent e) {
            if (!(e.widget instanceof TableColumn)) {
                return;
            }
            TableColumn c = (TableColumn) e.widget;
            TableViewer tableView = getTableViewer();
            Table table = tableView.getTable();
            GroovyMarkerComparator sorter = GroovyMarkerComparator.INSTANCE;
            table.setSortColumn(c);
            String title = c.getText();
            // The first column has an empty title, so it is mapped to the ICON key.
            sorter.setColumnToCompare(title.isEmpty() ? GroovyMarkerComparator.ICON : title);
            // The direction toggles from the table's current direction, not per column. Example:
            // with Description sorted up, clicking Project sorts it down; a table with no
            // direction yet gets up on the first click.
            if (table.getSortDirection() == SWT.UP) {
                table.setSortDirection(SWT.DOWN);
                sorter.setDirection(SWT.DOWN);
            } else {
                table.setSortDirection(SWT.UP);
                sorter.setDirection(SWT.UP);
            }
            // Refreshing makes the viewer re-sort with the updated comparator state.
            tableView.refresh();
        } // method widgetSelected
    }; // constant sortSelectionListener

    public void createPartControl(final Composite parent) {

        TableViewer viewer = multiColumnViewer(parent);
        // Stored before hookDoubleClickAction runs, because that method reads it through
        // getTableViewer.
        this.tableViewer = viewer;
        viewer.setContentProvider(new MarkerContentProvider());
        viewer.setLabelProvider(MarkerLabelProvider.INSTANCE);
        viewer.setComparator(GroovyMarkerComparator.INSTANCE);
        viewer.setInput(ResourcesPlugin.getWorkspace());
        hookDoubleClickAction();
        RCPTools.setExamHelp(parent, this);
    }

    /**
     * Creates a multi-column Groovy problem marker view.
     * @param parent the parent control
     * @return TableViewer
     */
    TableViewer multiColumnViewer(final Composite parent) {
        final Table table =
            new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
        TableLayout layout = new TableLayout();
        table.setLayout(layout);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Weights split the table width in proportion: Description 20, Resource 10, Project 3, ID
        // 2, Location 2 and the icon column 1, out of 38.
        newTableColumn(table, layout, COLUMN_NAMES[0], SWT.NONE, 1).setWidth(8);
        newTableColumn(table, layout, COLUMN_NAMES[1], SWT.FILL, 20);
        newTableColumn(table, layout, COLUMN_NAMES[2], SWT.FILL, 3);
        newTableColumn(table, layout, COLUMN_NAMES[3], SWT.NONE, 10);
        newTableColumn(table, layout, COLUMN_NAMES[4], SWT.NONE, 2);
        newTableColumn(table, layout, COLUMN_NAMES[5], SWT.NONE, 2);
        return new TableViewer(table);
    } // multiColumnViewer

    private TableColumn newTableColumn(final Table table, final TableLayout layout,
                                       final String name, //
                                       final int style, final int weight //
    ) {
        // Column data is added in the same order as the columns are created, which is how
        // TableLayout pairs each weight with its column.
        layout.addColumnData(new ColumnWeightData(weight));
        TableColumn tc = new TableColumn(table, style);
        tc.setText(name);
        tc.setAlignment(SWT.LEFT);
        tc.setResizable(true);
        tc.addSelectionListener(this.sortSelectionListener);
        return tc;
    } // method newTableColumn

    public void setFocus() {
        getTableViewer().getControl().setFocus();
    }

    private void hookDoubleClickAction() {
        getTableViewer().addDoubleClickListener(event -> {
            ISelection selection = event.getSelection();
            openGroovyEditor(selection);
        });
    }

    protected void openGroovyEditor(final ISelection selection) {
        // Only the first selected element is used; it is cast to a marker, as this viewer's
        // content supplies.
        if (selection == null) return;

        IMarker marker = (IMarker) ((IStructuredSelection) selection).getFirstElement();
        if (marker == null) return;

        IFile file = (IFile) marker.getResource();
        if (file == null) return;

        // Markers on files with no matching script are ignored.
        GSGroovyScriptCTO script = ScriptFileHelper.getScriptCTOForFile(file);
        if (script == null) return;

        try {
            // Uses 1 as the offset when the marker has no CHAR_START, and selects one character at
            // that offset.
            int start = marker.getAttribute(IMarker.CHAR_START, 1);
            IEditorPart editorPart = RCPTools.openEditor(
                                                         new ExamGroovyEditorInput(file, script),
                                                         "editor.scripting.groovy.editGroovyScript" //
                                         );
            if (editorPart instanceof ExamGroovyEditor) {
                ExamGroovyEditor groovyEditor = (ExamGroovyEditor) editorPart;
                groovyEditor.selectAndReveal(start, 1);
            }
        } catch (PartInitException e) {
            // Editor open failures are reported in an error dialog that shows the exception's
            // status.
            ErrorDialog.openError(getSite().getShell(), "Cannot open the script", null, e.getStatus());
        }
    }
}
