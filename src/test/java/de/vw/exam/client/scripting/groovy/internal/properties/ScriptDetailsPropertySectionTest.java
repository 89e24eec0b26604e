/*
 * Opens the Properties view and the browser view, selects a script in the browser's tree, and
 * waits until the script details section shows its check boxes. The check boxes stand for the
 * element kinds a script applies to, and the first combo shows its group. Changing either is
 * expected to rewrite the script's properties file in the server data at once, with no save step.
 * A script marked readOnly=true shows the same controls disabled.
 */
package de.vw.exam.client.scripting.groovy.internal.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.host.BrowserView;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.junit.jupiter.api.Test;

/** Job 14: the script details in the Properties view. */
class ScriptDetailsPropertySectionTest {

    /** Selects the script in the browser and gives the Properties view's controls once the section shows. */
    private static Control showDetailsOf(SGScriptTO script) throws Exception {
        // The Properties view is opened before the browser selection changes, so it is there to
        // follow it.
        IViewPart properties = RCPTools.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
        BrowserView browser = (BrowserView) RCPTools.getActivePage().showView(BrowserView.ID);
        TreeViewer viewer = (TreeViewer) browser.getSite().getSelectionProvider();
        // refresh makes the tree show the server data written by the test; expandAll creates the
        // script's item before it is selected.
        viewer.refresh();
        viewer.expandAll();
        viewer.setSelection(new StructuredSelection(script));
        Control control = (Control) properties.getAdapter(Control.class);
        // If the view gives no control through its adapter, the whole window shell is searched
        // instead.
        Control root = control != null ? control : RCPTools.getActivePage().getWorkbenchWindow().getShell();
        // The section is built after the selection, so the test polls until the first check box
        // exists and is visible.
        Host.waitFor("the script details", () -> !kinds(root).isEmpty() && kinds(root).get(0).isVisible());
        return root;
    }

    private static List<Button> kinds(Control root) {
        // Only check boxes are kept, in the order Host.widgets returns them.
        return Host.widgets(root, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
    }

    @Test
    void sectionShowsKindsAndGroupAndWritesChangesToServer() throws Exception {
        // S applies to CLASS and sits in group Tools; T exists only to add the group Export.
        Path data = Host.serverData("scripts/a/S.groovy", "package a\nclass S {}\n", "scripts/a/S.properties", "id=s1\ngroup=Tools\napplicableTo=CLASS\n",
                "scripts/a/T.groovy", "package a\nclass T {}\n", "scripts/a/T.properties", "id=t1\ngroup=Export\n");
        Control root = showDetailsOf(new SGScriptTO("s1", "S", "a", "groovy", 1, "Tools"));

        List<Button> kinds = kinds(root);
        // Five kinds in alphabetical label order; applicableTo=CLASS ticks only the second, Class.
        assertEquals("[Attribute, Class, Diagram, Operation, Package]", kinds.stream().map(Button::getText).toList().toString());
        assertEquals("[false, true, false, false, false]", kinds.stream().map(Button::getSelection).toList().toString());
        Combo group = Host.widgets(root, Combo.class).get(0);
        // The combo offers the groups of all scripts, sorted, with S's own group shown.
        assertArrayEquals(new String[] { "Export", "Tools" }, group.getItems());
        assertEquals("Tools", group.getText());

        // Index 3 is Operation; after the event the file lists CLASS,OPERATION.
        kinds.get(3).setSelection(true);
        kinds.get(3).notifyListeners(SWT.Selection, null);
        assertTrue(Files.readString(data.resolve("scripts/a/S.properties")).contains("applicableTo=CLASS,OPERATION"));
        // setText sends a Modify event, and the new group, slash included, is written straight
        // away.
        group.setText("Tools/Export");
        assertTrue(Files.readString(data.resolve("scripts/a/S.properties")).contains("group=Tools/Export"));
    }

    @Test
    void sectionOfReadOnlyScriptIsDisabled() throws Exception {
        Host.serverData("scripts/a/R.groovy", "package a\nclass R {}\n", "scripts/a/R.properties", "id=r1\nreadOnly=true\n");
        Control root = showDetailsOf(new SGScriptTO("r1", "R", "a", "groovy", 1, ""));

        // readOnly=true disables every kind box and the group combo.
        assertFalse(kinds(root).stream().anyMatch(Button::isEnabled));
        assertFalse(Host.widgets(root, Combo.class).get(0).isEnabled());
    }
}
