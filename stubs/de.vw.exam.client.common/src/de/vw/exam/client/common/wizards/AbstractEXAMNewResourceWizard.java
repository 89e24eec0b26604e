/*
 * Stand-in for the host client's base of its new-element wizards: Finish creates the element on the
 * host server and shows it in the browser.
 */
package de.vw.exam.client.common.wizards;

import de.vw.exam.client.common.host.BrowserView;
import de.vw.exam.client.rpc.api.exception.ExamException;

import java.rmi.RemoteException;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public abstract class AbstractEXAMNewResourceWizard extends Wizard implements INewWizard {

    private IStructuredSelection selection;
    private String pageTitle;

    @Override
    public void init(IWorkbench workbench, IStructuredSelection sel) {
        this.selection = sel;
    }

    public IStructuredSelection getSelection() {
        return selection;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getHelpID() {
        return "de.vw.exam.help." + getClass().getSimpleName();
    }

    @Override
    public void addPage(IWizardPage page) {
        page.setTitle(pageTitle);
        super.addPage(page);
    }

    protected abstract CreationResult createNewObject() throws RemoteException, ExamException;

    @Override
    public boolean performFinish() {
        try {
            BrowserView.showElement(createNewObject().getCreatedElement());
            return true;
        } catch (RemoteException | ExamException e) {
            ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(e.getMessage());
            return false;
        }
    }
}
