/* Stand-in for the host client's ILockingEditor: an editor whose element LockSupport locks on the host server. */
package de.vw.exam.client.common.editor.lock;

import org.eclipse.ui.texteditor.ITextEditor;

public interface ILockingEditor extends ITextEditor {

    void getLocks();

    boolean hasDisposed();

    void setPartName(String partName);

    void setTitleToolTip(String text);
}
