/* Stand-in for the host client's editor preference page: auto-save and its interval. */
package de.vw.exam.client.common.host;

import de.vw.exam.client.common.editor.EditorPreferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public EditorPreferencePage() {
        super(GRID);
        setPreferenceStore(EditorPreferences.getStore());
    }

    @Override
    public void init(IWorkbench workbench) {
        // the store is set in the constructor
    }

    @Override
    protected void createFieldEditors() {
        addField(new BooleanFieldEditor(EditorPreferences.AUTO_SAVE, "Save editors automatically", getFieldEditorParent()));
        addField(new IntegerFieldEditor(EditorPreferences.AUTO_SAVE_IN_MIN, "Interval in minutes:", getFieldEditorParent()));
    }
}
