/* Stand-in for the host client's RCPTools: the workbench calls the plug-in makes through the host. */
package de.vw.exam.client.utilities.util.rcp;

import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public final class RCPTools {

    private RCPTools() {
    }

    public static IWorkbenchWindow getActiveWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = getActiveWindow();
        return window == null ? null : window.getActivePage();
    }

    public static boolean isActivePerspective(String perspectiveId) {
        IWorkbenchPage page = getActivePage();
        IPerspectiveDescriptor perspective = page == null ? null : page.getPerspective();
        return perspective != null && perspective.getId().equals(perspectiveId);
    }

    public static void showPerspective(String perspectiveId) {
        IWorkbenchWindow window = getActiveWindow();
        if (window != null && !isActivePerspective(perspectiveId)) {
            try {
                PlatformUI.getWorkbench().showPerspective(perspectiveId, window);
            } catch (WorkbenchException e) {
                ILog.of(RCPTools.class).error("Cannot show perspective " + perspectiveId, e);
            }
        }
    }

    public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
        return getActivePage().openEditor(input, editorId);
    }

    /** Gives the control the help context of the part; a control not made yet is left alone. */
    public static void setExamHelp(Control control, Object part) {
        setExamHelp(PlatformUI.getWorkbench(), control, part);
    }

    public static void setExamHelp(IWorkbench workbench, Control control, Object part) {
        if (control != null) {
            workbench.getHelpSystem().setHelp(control, "de.vw.exam.help." + part.getClass().getSimpleName());
        }
    }
}
