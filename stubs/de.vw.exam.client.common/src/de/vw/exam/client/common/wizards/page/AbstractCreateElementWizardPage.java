/* Stand-in for the host client's base of the pages that fill a new element for the host server. */
package de.vw.exam.client.common.wizards.page;

import de.vw.exam.shared.ws1.create.CreateElementTO;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractCreateElementWizardPage extends WizardPage {

    private String helpId;

    protected AbstractCreateElementWizardPage(String pageName) {
        super(pageName);
    }

    public void setHelp(String helpId) {
        this.helpId = helpId;
    }

    @Override
    public void setControl(Control control) {
        super.setControl(control);
        if (helpId != null) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpId);
        }
    }

    public abstract void fillCreateElementTO(CreateElementTO element);
}
