/*
 * Stand-in for the host client's base of its property sections: a form with one section of widgets
 * for the selected script's details, loaded from the host server and written back on each change.
 */
package de.vw.exam.client.common.properties.pages;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.properties.ScriptDetailsPropertiesTO;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public abstract class AbstractDetailsPropertySection<T> extends AbstractPropertySection {

    /** The details of the selected script, or null. */
    protected T properties;

    private Form form;
    private ScriptTO script;
    private boolean updating;

    protected abstract ExamImageDescriptor getFormImageDescriptor();

    protected abstract String getFormTitle();

    protected abstract String getSectionTitle();

    protected abstract int getSectionCompositeNumColumns();

    protected abstract void createSectionCompositeControls(Composite clientArea, TabbedPropertySheetWidgetFactory factory);

    protected abstract void enableDisableControls(boolean readOnly);

    protected abstract void synchNullToWidgets();

    protected abstract void synchModelToWidgets();

    /** True when the widgets changed the properties, which are then written to the server. */
    protected abstract boolean synchWidgetsToModel(Widget trigger);

    protected Form getForm() {
        return form;
    }

    @Override
    public void createControls(Composite parent, TabbedPropertySheetPage page) {
        super.createControls(parent, page);
        TabbedPropertySheetWidgetFactory factory = getWidgetFactory();
        form = factory.createForm(parent);
        form.setText(getFormTitle());
        form.setImage(ImageHelper.getImage(getFormImageDescriptor()));
        form.getBody().setLayout(new GridLayout());
        Section section = factory.createSection(form.getBody(), ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        section.setText(getSectionTitle());
        section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Composite clientArea = factory.createComposite(section);
        clientArea.setLayout(new GridLayout(getSectionCompositeNumColumns(), false));
        section.setClient(clientArea);
        createSectionCompositeControls(clientArea, factory);
    }

    /** Each change of the widget is written to the server. */
    protected void addWidget(Widget widget) {
        if (widget instanceof Combo) {
            ((Combo) widget).addModifyListener(e -> widgetChanged(widget));
        } else if (widget instanceof Button) {
            ((Button) widget).addListener(SWT.Selection, e -> widgetChanged(widget));
        }
    }

    private void widgetChanged(Widget widget) {
        if (updating || properties == null || !synchWidgetsToModel(widget)) {
            return;
        }
        try {
            ExamServerRepo.INSTANCE.srv().saveScriptDetails((ScriptDetailsPropertiesTO) properties);
        } catch (ExamException e) {
            ILog.of(getClass()).error(e.getMessage(), e);
            MessageDialog.openError(form.getShell(), "Cannot save", e.getMessage());
            refresh();
        }
    }

    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        Object first = ((IStructuredSelection) selection).getFirstElement();
        script = first instanceof ScriptTO ? (ScriptTO) first : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh() {
        updating = true;
        try {
            properties = script == null ? null : (T) ExamServerRepo.INSTANCE.srv().getScriptDetails(script.getId());
        } catch (ExamException e) {
            ILog.of(getClass()).error(e.getMessage(), e);
            properties = null;
        }
        try {
            if (properties == null) {
                synchNullToWidgets();
                enableDisableControls(true);
            } else {
                synchModelToWidgets();
                enableDisableControls(((ScriptDetailsPropertiesTO) properties).isReadOnly());
            }
        } finally {
            updating = false;
        }
    }
}
