/*
 * Stand-in for the host client's AbstractOpenIn: the handler that opens the selected elements in an
 * editor of their own perspective, for a user who holds the required right.
 */
package de.vw.exam.client.common.ui.commands;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.types.FunctionalRight;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractOpenIn extends AbstractHandler {

    public abstract IEditorInput getEditorInput(Object element);

    public abstract String getPerspectiveId();

    public abstract String getEditorId();

    public abstract FunctionalRight getRequiredFunctionalRight();

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ExamServer server = ExamServerRepo.INSTANCE.get();
        if (server == null || !server.hasFunctionalRight(getRequiredFunctionalRight())) {
            MessageDialog.openError(HandlerUtil.getActiveShellChecked(event), "Permission denied",
                    "You are not allowed to open this element. Please contact your model administrator.");
            return null;
        }
        ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                IEditorInput input = getEditorInput(element);
                if (input != null) {
                    RCPTools.showPerspective(getPerspectiveId());
                    try {
                        RCPTools.openEditor(input, getEditorId());
                    } catch (PartInitException e) {
                        throw new ExecutionException(e.getMessage(), e);
                    }
                }
            }
        }
        return null;
    }
}
