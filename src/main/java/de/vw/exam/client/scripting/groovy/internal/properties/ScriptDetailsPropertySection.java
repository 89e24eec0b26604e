/*
 * Edits a script's properties in a tabbed property sheet: which element kinds the script applies
 * to, shown as one check box per kind, and the group it belongs to, shown as an editable combo.
 * The constructor maps each kind's display label back to its ElementKind, and
 * createSectionCompositeControls builds the check boxes in label order plus a separate group
 * section. synchModelToWidgets and synchNullToWidgets load the widgets, and synchWidgetsToModel
 * writes them back. synchWidgetsToModel reports a change only when the widgets differ from the
 * baselines scriptableTypesAtBegin and groupNameAtBegin. Those baselines are refreshed on every
 * load and every write, so repeated calls without user edits return false.
 */
package de.vw.exam.client.scripting.groovy.internal.properties;

import de.vw.exam.client.common.properties.pages.AbstractDetailsPropertySection;
import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.properties.ScriptDetailsPropertiesTO;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class ScriptDetailsPropertySection extends AbstractDetailsPropertySection<ScriptDetailsPropertiesTO> {

    /**
     * The offered kinds; their count sets both the length of the types array and the initial
     * capacity of the label map.
     */
    private static final Set<ElementKind> GRUNDMENGE = ElementKindUtil.ELEMENT_ALL_FOR_BROWSER;

    /**
     * Keyed by the label from EnumPresentation, so the text of a check box can be turned back into
     * its kind.
     */
    private final Map<String, ElementKind> text2ElementKind = new HashMap<>(GRUNDMENGE.size());
    /** buttons for selecting applicable types */
    private final Button[] types = new Button[GRUNDMENGE.size()];
    /** dropdown for selecting or naming Groups of Scripts */
    private Combo groupName;

    /** label for the groupName combo; maybe null */
    private Label groupLabel;

    /** value of the last time group name. Used for change determination. */
    private String groupNameAtBegin;

    /** value of the last time applicable types. Used for change determination. */
    private final Set<ElementKind> scriptableTypesAtBegin = EnumSet.noneOf(ElementKind.class);

    /**
     * Builds one map entry per offered kind before any widget exists, because
     * createSectionCompositeControls reads this map to create the buttons.
     */
    public ScriptDetailsPropertySection() {
        for (ElementKind kind : GRUNDMENGE) {
            text2ElementKind.put(EnumPresentation.getLabel(kind), kind);
        }
    }

    @Override
    protected ExamImageDescriptor getFormImageDescriptor() {
        return ImageConstants.SCRIPT;
    }

    @Override
    protected String getFormTitle() {
        return "Groovy Script";
    }

    @Override
    protected String getSectionTitle() {
        return "Select Entities for this script";
    }

    @Override
    protected int getSectionCompositeNumColumns() {
        return 5;
    }

    /**
     * Creates the check boxes for the applicable types and the group name section.
     * @param clientArea
     * @param factory
     */
    @Override
    protected void createSectionCompositeControls(Composite clientArea, TabbedPropertySheetWidgetFactory factory) {
        int buttonIndex = 0;
        // Sorting the labels gives the check boxes alphabetical order regardless of the HashMap's
        // iteration order.
        String[] names = this.text2ElementKind.keySet().toArray(new String[this.text2ElementKind.size()]);
        Arrays.sort(names);
        for (String name : names) {
            ElementKind kind = this.text2ElementKind.get(name);
            Button button = factory.createButton(clientArea, name, SWT.CHECK);
            // Buttons are stored in creation order; the other methods match a button to its kind
            // by its text, not by its slot.
            this.types[buttonIndex++] = button; // Fill group buttons list at same index !!!
            button.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
            button.setImage(ImageHelper.getImage(EnumPresentation.getIcon(kind)));
            addWidget(button);
        }
        // group selection
        final Section groupSection = factory.createSection(getForm().getBody(),
                ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        groupSection.setText("Group Name");
        final GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupSection.setLayoutData(groupData);
        final Composite groupClientArea = factory.createComposite(groupSection);
        GridLayout groupLayout = new GridLayout();
        groupLayout.numColumns = 2;
        groupClientArea.setLayout(groupLayout);
        groupSection.setClient(groupClientArea);
        this.groupLabel = new Label(groupClientArea, SWT.NONE);
        this.groupLabel.setText("Group Name:");
        // Without SWT.READ_ONLY the combo accepts typed text, so a group name that is not among
        // the listed groups can be entered.
        this.groupName = new Combo(groupClientArea, SWT.NONE);
        this.groupName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        addWidget(this.groupName);
    }

    @Override
    protected void enableDisableControls(boolean readOnly) {
        // The null check on groupName confirms that createSectionCompositeControls has built the
        // widgets.
        Combo gName = Checks.requireNonNull(this.groupName, "Missing initialization");
        for (Button type : this.types) {
            type.setEnabled(!readOnly);
        }
        gName.setEnabled(!readOnly);
    }

    @Override
    protected void synchNullToWidgets() {
        Combo gName = Checks.requireNonNull(this.groupName, "Missing initialization");
        // Resets the baselines along with the widgets, so the next write compares against an empty
        // kind set and a null group.
        this.scriptableTypesAtBegin.clear();
        for (Button b : this.types) {
            b.setSelection(false);
        }
        this.groupNameAtBegin = null;
        gName.deselectAll();
        gName.removeAll();
    }

    /**
     * Checks each button whose text equals the label of a baseline kind and unchecks all others,
     * matching by label text rather than through the map.
     */
    private void updateButtonSelections() {
        for (Button b : this.types) {
            boolean check = false;
            for (ElementKind k : this.scriptableTypesAtBegin) {
                if (b.getText().equals(EnumPresentation.getLabel(k))) {
                    check = true;
                    break;
                }
            }
            b.setSelection(check);
        }
    }

    @Override
    protected void synchModelToWidgets() {
        Combo gName = Checks.requireNonNull(this.groupName, "Missing initialization");
        // Reads the field once; with no properties it returns and leaves the widgets and baselines
        // as they were.
        final ScriptDetailsPropertiesTO props = this.properties;
        if (props == null) {
            return;
        }

        this.scriptableTypesAtBegin.clear();
        // The baseline is copied into its own EnumSet, so it keeps its contents independently of
        // the transfer object's collection.
        this.scriptableTypesAtBegin.addAll(props.getApplicableTo());
        updateButtonSelections();

        this.groupNameAtBegin = props.getGroup();
        gName.deselectAll();
        gName.removeAll();
        final List<String> groupNames = props.getAllGroups();
        gName.setItems(groupNames.toArray(new String[groupNames.size()]));
        // A null group skips setText, so no group name is filled in.
        if (this.groupNameAtBegin != null) {
            gName.setText(this.groupNameAtBegin);
        }
    }

    @Override
    protected boolean synchWidgetsToModel(Widget trigger) {
        Combo gName = Checks.requireNonNull(this.groupName, "Missing initialization");
        final ScriptDetailsPropertiesTO props = this.properties;
        if (props == null) {
            return false;
        }

        boolean changed = false;

        // Collects the kinds of the checked boxes; a label with no map entry adds nothing.
        final Set<ElementKind> newScriptableKinds = EnumSet.noneOf(ElementKind.class);
        for (Button t : this.types) {
            if (t.getSelection()) {
                String name = t.getText();
                ElementKind k = this.text2ElementKind.get(name);
                if (k != null) {
                    newScriptableKinds.add(k);
                }
            }
        }
        // EnumSet equality compares contents only, so unchecking a box and checking it again
        // before this call counts as no change.
        if (!newScriptableKinds.equals(this.scriptableTypesAtBegin)) {
            changed = true;
            // The transfer object's collection is edited in place, and the baseline is updated
            // too, so an immediate second call returns false.
            props.getApplicableTo().clear();
            props.getApplicableTo().addAll(newScriptableKinds);
            this.scriptableTypesAtBegin.clear();
            this.scriptableTypesAtBegin.addAll(newScriptableKinds);
        }

        // The combo is editable, so this may be a new group name rather than one of getAllGroups.
        // A null baseline (no group) counts as empty text.
        final String text = gName.getText();
        // Example: baseline null and text "" are equal, so nothing is written; baseline "Tools"
        // and text "tools" differ because the comparison is case-sensitive, so "tools" becomes the
        // new group.
        if (!Objects.equals(StringUtil.nonNull(this.groupNameAtBegin), text)) {
            changed = true;
            this.groupNameAtBegin = text;
            props.setGroup(text);
        }
        // True if either the applicable kinds or the group name was written.
        return changed;
    }
}
