/* Stand-in for the host client's IPerspectiveSwitchListener: an editor that switches the perspective. */
package de.vw.exam.client.utilities.util.editor;

import org.eclipse.ui.IPartListener;

public interface IPerspectiveSwitchListener extends IPartListener {

    void activateSwitching();

    void deactivateSwitching();
}
