/* Stand-in for the host client's IAutoSave: an editor that saves itself at the host's auto-save interval. */
package de.vw.exam.client.common.editor.autosave;

public interface IAutoSave {

    void scheduleAutoSave();

    boolean hasDisposed();
}
