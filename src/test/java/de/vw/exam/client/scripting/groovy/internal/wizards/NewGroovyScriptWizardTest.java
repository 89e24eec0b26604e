/*
 * Creates the new-script wizard from the workbench registry, starting from the package shop as the
 * selection. It shows the wizard in a non-blocking WizardDialog so the test can fill its pages
 * while it is open. The test checks the name rule on the first page, fills the description, group
 * and stereotypes, and presses Finish. It then reads the properties and source files written to
 * the server data, and the browser's selection.
 */
package de.vw.exam.client.scripting.groovy.internal.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.vw.exam.client.common.host.BrowserView;
import de.vw.exam.client.scripting.groovy.Host;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** Job 15: File > New > Groovy Script. */
class NewGroovyScriptWizardTest {

    @Test
    void wizardChecksNameAndCreatesScriptOnServerShownInBrowser() throws Exception {
        // The server knows one element, a class in package shop, which is the package the wizard
        // starts from.
        Path data = Host.serverData("elements.properties", "c1=CLASS;shop;Customer\n");
        INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
                .findWizard("de.vw.exam.client.scripting.groovy.newScript").createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(new BrowserElementTO("p", "shop", ElementKind.PACKAGE)));
        WizardDialog dialog = new WizardDialog(RCPTools.getActiveWindow().getShell(), wizard);
        // Without this, open() would run the event loop until the dialog closed, and the test
        // would stop there.
        dialog.setBlockOnOpen(false);
        dialog.open();
        IWizardPage page = dialog.getCurrentPage();
        List<Text> texts = Host.widgets(page.getControl(), Text.class);

        texts.get(0).setText("report");
        // A lower-case first letter keeps the page incomplete, and the name check's message is
        // shown.
        assertFalse(page.isPageComplete());
        assertEquals("The name must start with an upper-case letter.", ((NewGroovyScriptWizardPage) page).getErrorMessage());
        texts.get(0).setText("Report");
        texts.get(1).setText("Writes a report");
        // The surrounding spaces are dropped: the file gets group=Tools/Export.
        texts.get(2).setText(" Tools/Export ");
        assertTrue(page.isPageComplete());
        dialog.showPage(page.getNextPage());
        // The first text on the next page takes the stereotypes; "audit, daily" is stored as
        // audit,daily.
        Host.widgets(page.getNextPage().getControl(), Text.class).get(0).setText("audit, daily");
        Host.press((Composite) dialog.getShell(), "Finish");

        // The new script's files land under scripts/shop, the package the wizard was given.
        String props = Files.readString(data.resolve("scripts/shop/Report.properties"));
        assertTrue(props.contains("group=Tools/Export") && props.contains("description=Writes a report")
                && props.contains("stereotypes=audit,daily"), props);
        assertTrue(Files.readString(data.resolve("scripts/shop/Report.groovy")).contains("class Report"));
        BrowserView browser = (BrowserView) RCPTools.getActivePage().findView(BrowserView.ID);
        IStructuredSelection selected = (IStructuredSelection) browser.getSite().getSelectionProvider().getSelection();
        // After Finish the browser selects the new script, whose element prints as its name.
        assertEquals("Report", selected.getFirstElement().toString());
    }
}
