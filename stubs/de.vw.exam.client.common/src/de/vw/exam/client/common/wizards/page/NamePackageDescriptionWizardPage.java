/* Stand-in for the host client's NamePackageDescriptionWizardPage: name, package and description of a new element. */
package de.vw.exam.client.common.wizards.page;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.create.CreateElementTO;
import de.vw.exam.shared.ws1.types.NameTO;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NamePackageDescriptionWizardPage extends AbstractCreateElementWizardPage {

    private final IStructuredSelection selection;
    private Text name;
    private Combo packageName;
    private Text description;

    public NamePackageDescriptionWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName);
        this.selection = selection;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        new Label(composite, SWT.NONE).setText("Name:");
        name = new Text(composite, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        new Label(composite, SWT.NONE).setText("Package:");
        packageName = new Combo(composite, SWT.NONE);
        packageName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        try {
            for (BrowserElementTO p : ExamServerRepo.INSTANCE.srv().getPackages()) {
                packageName.add(p.getName());
            }
        } catch (ExamException e) {
            ILog.of(getClass()).error(e.getMessage(), e);
        }
        Object first = selection == null ? null : selection.getFirstElement();
        if (first instanceof BrowserElementTO) {
            packageName.setText(((BrowserElementTO) first).getName());
        } else if (first instanceof ModelElementTO) {
            packageName.setText(((ModelElementTO) first).getPackageFullname().getDisplayText());
        }
        createDescriptionPart(composite);
        name.addModifyListener(this::checkConstraint);
        packageName.addModifyListener(this::checkConstraint);
        setPageComplete(false);
        setControl(composite);
    }

    protected void createDescriptionPart(Composite parent) {
        new Label(parent, SWT.NONE).setText("Description:");
        description = new Text(parent, SWT.BORDER);
        description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    /** Name and package must be given. */
    protected boolean checkConstraint(ModifyEvent e) {
        if (getObjectName().getDisplayText().isEmpty()) {
            return updatePageStatus(Status.error("Enter a name."));
        }
        return updatePageStatus(getPackage().getName().isEmpty() ? Status.error("Enter a package.") : Status.OK_STATUS);
    }

    /** Shows the status's message and lets the page finish only when it is OK. */
    protected boolean updatePageStatus(IStatus status) {
        setErrorMessage(status.isOK() ? null : status.getMessage());
        setPageComplete(status.isOK());
        return status.isOK();
    }

    public NameTO getObjectName() {
        return new NameTO(name.getText().trim());
    }

    public BrowserElementTO getPackage() {
        String text = packageName.getText().trim();
        return new BrowserElementTO(text, text, ElementKind.PACKAGE);
    }

    @Override
    public void fillCreateElementTO(CreateElementTO element) {
        element.setName(getObjectName().getDisplayText());
        element.setPackageName(getPackage().getName());
        element.setDescription(description.getText().trim());
    }
}
