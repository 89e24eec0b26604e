/*
 * Collects the data for a new Groovy script over two wizard pages and asks the server to create
 * it. addPages builds a page for name, package, description and group, and a stereotype selection
 * page for script elements. createNewObject then lets both pages fill one CreateScriptTO and sends
 * it to the server's modeler service. It returns the created element together with the package
 * chosen on the first page as its container, so the pages must exist before it runs.
 */
package de.vw.exam.client.scripting.groovy.internal.wizards;

import de.vw.exam.client.common.wizards.AbstractEXAMNewResourceWizard;
import de.vw.exam.client.common.wizards.CreationResult;
import de.vw.exam.client.common.wizards.page.SelectStereotypesWizardPage;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.create.CreateMeta;
import de.vw.exam.shared.ws1.create.CreateScriptTO;

import java.rmi.RemoteException;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to create a new GroovyScript.
 *
 */
public class NewGroovyScriptWizard extends AbstractEXAMNewResourceWizard {

  private NewGroovyScriptWizardPage   page1;
  private SelectStereotypesWizardPage page2;

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(final IWorkbench workbench, final IStructuredSelection sel) {
    super.init(workbench, sel);
    this.setWindowTitle("New GroovyScript");
    this.setPageTitle("GroovyScript");
    this.setDefaultPageImageDescriptor(ImageHelper.getImageDescriptor(ImageConstants.WIZBAN_NEW_GROOVY));
  }

  /**
   * Adding the pages to the wizard.
   */
  @Override
  public void addPages() {
    final NewGroovyScriptWizardPage p1 = this.page1 = new NewGroovyScriptWizardPage(getSelection());
    p1.setDescription("Create a new GroovyScript.");
    // The suffixes -1 and -2 give each page its own help context.
    p1.setHelp(this.getHelpID() + "-1");
    this.addPage(p1);

    // The page is created for ElementKind.SCRIPT, the kind of element this wizard creates.
    final SelectStereotypesWizardPage p2 = this.page2 = new SelectStereotypesWizardPage(ElementKind.SCRIPT);
    p2.setDescription("Select additional Stereotypes.");
    p2.setHelp(this.getHelpID() + "-2");
    this.addPage(p2);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected CreationResult createNewObject() throws RemoteException, ExamException {
    // Both pages are assigned in addPages; if that has not run, these checks throw with the given
    // message before anything is sent to the server.
    final NewGroovyScriptWizardPage p1 = Checks.requireNonNull(this.page1, "Init not called.");
    final SelectStereotypesWizardPage p2 = Checks.requireNonNull(this.page2, "Init not called.");

    final CreateScriptTO newScript = CreateMeta.FACTORY.createCreateScriptTO();
    p1.fillCreateElementTO(newScript);
    // The group comes from the extra field on the first page: its trimmed text, or empty if that
    // field was never created.
    newScript.setGroup(p1.getGroup());
    p2.fillCreateElementTO(newScript);

    // Remote call; a RemoteException or ExamException propagates to the caller of createNewObject.
    final BrowserElementTO newObj = ExamServerRepo.INSTANCE.srv().modeler().createElement(newScript);

    final CreationResult result = new CreationResult();
    result.setCreatedElement(newObj);
    // The container is the package chosen on the first page, not a value returned by the server.
    result.setContainer(p1.getPackage());
    return result;
  }

}
