/*
 * First page of the Groovy script wizard. It extends the shared name, package and description page
 * with a free-text script group field and an extra rule that the name must start with an uppercase
 * letter. The wizard reads the group through getGroup when it builds the creation request.
 */
package de.vw.exam.client.scripting.groovy.internal.wizards;

import de.vw.exam.client.common.core.constraints.ClientChecker;
import de.vw.exam.client.common.wizards.page.NamePackageDescriptionWizardPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewGroovyScriptWizardPage extends NamePackageDescriptionWizardPage {

  private Text groupText;

  /**
   * Creates a new instance of <code>NewGroovyScriptWizardPage</code> for the given selection.
   */
  public NewGroovyScriptWizardPage(final IStructuredSelection selection) {
    super("Create a new Groovy file.", selection);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createDescriptionPart(final Composite parent) {
    super.createDescriptionPart(parent);

    final Label label = new Label(parent, SWT.NONE);
    label.setText("Script Group:");
    label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

    this.groupText = new Text(parent, SWT.BORDER);
    // The text field spans two grid columns, while its label takes one.
    this.groupText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean checkConstraint(final ModifyEvent e) {
    // The base checks run first, and the first failing check ends validation.
    if (!super.checkConstraint(e)) {
      return false;
    }
    // updatePageStatus receives the checker's result and returns false when the name does not
    // start with an uppercase letter: "myScript" fails, while "MyScript" passes.
    if (!this.updatePageStatus(ClientChecker.checkStartsWithUppercaseLetter(this.getObjectName().getDisplayText()))) {
      return false;
    }

    return true;
  }

  public String getGroup() {
    final Text text = this.groupText;
    // Before createDescriptionPart has run the field does not exist, so the group is empty.
    if (text == null) {
      return "";
    }
    return text.getText().trim();
  }

}
