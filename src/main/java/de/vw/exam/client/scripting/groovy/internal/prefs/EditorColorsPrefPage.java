/*
 * Preference page for the Groovy editor's syntax colours, stored in the Groovy Eclipse plugin's
 * preference store rather than this plugin's. Each highlighted category gets a blank spacer row, a
 * colour picker, and a bold toggle whose key is the colour key plus "_bold". Two more checkboxes
 * switch semantic and dollar-slashy highlighting. Labels come from the Groovy Eclipse message
 * bundle. init must run before createFieldEditors, which needs the workbench to attach the help
 * context.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.utilities.util.rcp.RCPTools;

import groovy.lang.Tuple2;

import org.codehaus.groovy.eclipse.GroovyPlugin;
import org.codehaus.groovy.eclipse.preferences.Messages;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EditorColorsPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Stays null until init is called; createFieldEditors fails fast if it is still null.
     */
    private IWorkbench workbench;

    /**
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage
     * #FieldEditorPreferencePage
     * (int)
     */
    public EditorColorsPrefPage() {
        // GRID lays the field editors out in columns, with the column count taken from the editor
        // that needs the most controls.
        super(FieldEditorPreferencePage.GRID);
        this.setPreferenceStore(GroovyPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public void init(final IWorkbench wb) {
        this.workbench = wb;
    }

    /**
     * A blank label that fills a whole grid row and stores nothing, used to separate the colour
     * groups visually.
     */
    private static class SpacerFieldEditor extends FieldEditor {

        private Label spacer;

        public SpacerFieldEditor(final Composite parent) {
            // Created in the constructor so the label and its GridData already exist when
            // adjustForNumColumns casts them.
            this.spacer = new Label(parent, SWT.NONE);
            final GridData gd = new GridData();
            this.spacer.setLayoutData(gd);
        }

        @Override
        protected void adjustForNumColumns(final int numColumns) {
            ((GridData) this.spacer.getLayoutData()).horizontalSpan = numColumns;
        }

        @Override
        protected void doFillIntoGrid(final Composite parent, final int numColumns) {
            // New layout data spanning all columns, so the spacer takes the full row width.
            final GridData gd = new GridData();
            gd.horizontalSpan = numColumns;
            this.spacer.setLayoutData(gd);
        }

        @Override
        protected void doLoad() {
            // Do nothing
        }

        @Override
        protected void doLoadDefault() {
            // Do nothing
        }

        @Override
        protected void doStore() {
            // Do nothing
        }

        @Override
        public int getNumberOfControls() {
            // Zero controls keeps the spacer from raising the page's column count.
            return 0;
        }

        @Override
        public void store() {
            // Do nothing
        }
    }

    @Override
    public void createFieldEditors() {
        // Throws if init has not been called.
        final IWorkbench wb = Checks.requireNonNull(this.workbench, "init() not called");
        final Composite parent = this.getFieldEditorParent();
        // Calls run in page order; each one adds a spacer row, a colour row and a bold row.
        createColorEditor("groovy.editor.highlight.gjdk.color", "GroovyEditorPreferencesPage.GJDK_method_color");
        createColorEditor("groovy.editor.highlight.javatypes.color", "GroovyEditorPreferencesPage.Primitives_color");
        createColorEditor("groovy.editor.highlight.javakeywords.color", "GroovyEditorPreferencesPage.Keywords_color");
        createColorEditor("groovy.editor.highlight.assert.color", "GroovyEditorPreferencesPage.Assert_color");
        createColorEditor("groovy.editor.highlight.return.color", "GroovyEditorPreferencesPage.Return_color");

        this.addField(new BooleanFieldEditor("groovy.semantic.highlighting",
                Messages.getString("GroovyEditorPreferencesPage.SemanticHighlightingToggle"), parent));

        this.addField(new BooleanFieldEditor("groovy.editor.highlight.slashy",
                Messages.getString("GroovyEditorPreferencesPage.DollarSlashyHighlightingToggle"), parent));

        // Help is attached only after every editor has been added.
        RCPTools.setExamHelp(wb, this.getControl(), this);
    }

    /**
     * The bold key is derived from the colour key, for example
     * "groovy.editor.highlight.return.color_bold". SEPARATE_LABEL puts the label in its own
     * column, and the two leading spaces indent it under the colour row.
     */
    private Tuple2<ColorFieldEditor, BooleanFieldEditor> createColorEditor(final String name, final String nls) {

        final ColorFieldEditor colorFieldEd = new ColorFieldEditor(name, Messages.getString(nls),
                this.getFieldEditorParent());
        final BooleanFieldEditor boolFieldEd = new BooleanFieldEditor(name + "_bold", //$NON-NLS-1$
                "  " //$NON-NLS-1$
                        + Messages.getString("GroovyEditorPreferencesPage.BoldToggle"), BooleanFieldEditor.SEPARATE_LABEL, //$NON-NLS-1$
                this.getFieldEditorParent());
        final Tuple2<ColorFieldEditor, BooleanFieldEditor> editors = new Tuple2<ColorFieldEditor, BooleanFieldEditor>(
                colorFieldEd, boolFieldEd);
        // The spacer is added before the pair, so a blank row sits above each colour group.
        addField(new SpacerFieldEditor(this.getFieldEditorParent()));
        addField(editors.getFirst());
        addField(editors.getSecond());
        return editors;
    }

}
