/* Stand-in for the host client's EditorPartAutoSaveRunnable: saves a modified editor, then plans the next save. */
package de.vw.exam.client.common.editor.autosave;

import org.eclipse.ui.IEditorPart;

public class EditorPartAutoSaveRunnable implements Runnable {

    private final IEditorPart editor;
    private final IAutoSave autoSave;

    public EditorPartAutoSaveRunnable(IEditorPart editor, IAutoSave autoSave) {
        this.editor = editor;
        this.autoSave = autoSave;
    }

    IAutoSave getAutoSave() {
        return autoSave;
    }

    @Override
    public void run() {
        if (autoSave.hasDisposed()) {
            return;
        }
        if (editor.isDirty()) {
            editor.doSave(null);
        }
        autoSave.scheduleAutoSave();
    }
}
