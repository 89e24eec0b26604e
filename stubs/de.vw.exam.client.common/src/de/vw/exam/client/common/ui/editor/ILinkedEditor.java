/* Stand-in for the host client's ILinkedEditor: an editor that shows a model element. */
package de.vw.exam.client.common.ui.editor;

import de.vw.exam.shared.ws1.base.ModelElementTO;

public interface ILinkedEditor {

    ModelElementTO getLinkedElement();
}
