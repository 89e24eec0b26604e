/* Stand-in for the host client's SelectStereotypesWizardPage: the stereotypes of a new element, comma-separated. */
package de.vw.exam.client.common.wizards.page;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.create.CreateElementTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectStereotypesWizardPage extends AbstractCreateElementWizardPage {

    private final ElementKind kind;
    private Text stereotypes;

    public SelectStereotypesWizardPage(ElementKind kind) {
        super("Stereotypes");
        this.kind = kind;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Stereotypes of the " + EnumPresentation.getLabel(kind) + ":");
        stereotypes = new Text(composite, SWT.BORDER);
        stereotypes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        setControl(composite);
    }

    @Override
    public void fillCreateElementTO(CreateElementTO element) {
        if (stereotypes != null) {
            for (String stereotype : stereotypes.getText().split(",")) {
                if (!stereotype.isBlank()) {
                    element.getStereotypes().add(stereotype.trim());
                }
            }
        }
    }
}
