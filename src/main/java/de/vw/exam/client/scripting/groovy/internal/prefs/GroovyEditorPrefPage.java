/*
 * Preference page for the Groovy script editor's code font and line-number ruler, backed by the
 * plugin store that GroovyEditorPrefInit fills with defaults. createFieldEditors builds two titled
 * groups inside a one-column parent. The first holds a font-name combo, a size field and bold and
 * italic toggles; the second holds a line-number checkbox. init must be called first so the page
 * can attach its help context.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.client.utilities.util.util.FontTools;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GroovyEditorPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IWorkbench workbench;

    public GroovyEditorPrefPage() {
        super(GRID);
        this.setPreferenceStore(ExamGroovyPlugin.getPrefStore());
    }

    @Override
    public void init(final IWorkbench wb) {
        this.workbench = wb;
    }

    @Override
    protected void createFieldEditors() {
        final IWorkbench wb = Checks.requireNonNull(this.workbench, "init() not called");
        final GridLayout layout = new GridLayout(1, true);
        // A single column stacks the two groups one above the other.
        this.getFieldEditorParent().setLayout(layout);

        final Group codeGroup = new Group(this.getFieldEditorParent(), SWT.NONE);
        codeGroup.setLayout(new GridLayout(2, false));
        codeGroup.setText("Code options");
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        codeGroup.setLayoutData(gridData);
        String[] fontNames = FontTools.getSystemFontNames(false);
        // ComboFieldEditor takes label and value pairs; both are the font name, so "Courier New"
        // becomes {"Courier New", "Courier New"} and the stored value is exactly the name shown.
        String[][] nameToValues = new String[fontNames.length][2];
        int row = 0;
        for (final String fontName: fontNames) {
            nameToValues[row][0] = fontName;
            nameToValues[row][1] = fontName;
            row++;
        }
        addField(new ComboFieldEditor(GroovyPrefs.CODE_FONT_NAME, "Font:", nameToValues, codeGroup));
        addField(new IntegerFieldEditor(GroovyPrefs.CODE_FONT_SIZE, "Size:", codeGroup));
        addField(new BooleanFieldEditor(GroovyPrefs.CODE_STYLE_BOLD, "Bold", codeGroup));
        addField(new BooleanFieldEditor(GroovyPrefs.CODE_STYLE_ITALIC, "Italic", codeGroup));
        // Replaces the group's layout after its fields are added, keeping two unequal columns and
        // adding 5-pixel margins on every side.
        codeGroup.setLayout(createLayout(2, 5, 5, 5, 5));

        final Group editorGroup = new Group(this.getFieldEditorParent(), SWT.NONE);
        gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        editorGroup.setLayout(new GridLayout(2, false));
        editorGroup.setText("Editor options");
        editorGroup.setLayoutData(gridData);
        addField(new BooleanFieldEditor(GroovyPrefs.LINE_NUMBER_RULER, "Show Line Numbers", editorGroup));
        editorGroup.setLayout(createLayout(2, 5, 5, 5, 5));

        RCPTools.setExamHelp(wb, this.getControl(), this);
    }

    /**
     * The columns are not forced to equal width; margins are in pixels.
     */
    private static GridLayout createLayout(final int numOfColumns, final int top, final int bottom,
            final int left, final int right) {
        final GridLayout layout = new GridLayout(numOfColumns, false);
        layout.marginTop = top;
        layout.marginBottom = bottom;
        layout.marginLeft = left;
        layout.marginRight = right;
        return layout;
    }

}
