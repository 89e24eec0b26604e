/*
 * Stand-in for the host client's model browser: the host server's packages with their scripts and
 * model elements, offering the plug-ins' context menu, a drag source and the tabbed properties.
 */
package de.vw.exam.client.common.host;

import de.vw.exam.client.common.ui.EnumPresentation;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class BrowserView extends ViewPart implements ITabbedPropertySheetPageContributor {

    public static final String ID = "de.vw.exam.client.common.browser";

    private TreeViewer viewer;

    @Override
    public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return children(null);
            }

            @Override
            public Object[] getChildren(Object parent) {
                return children((BrowserElementTO) parent);
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof BrowserElementTO;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                String group = element instanceof SGScriptTO ? ((SGScriptTO) element).getGroup() : "";
                return group.isEmpty() ? element.toString() : element + " [" + group + "]";
            }

            @Override
            public Image getImage(Object element) {
                return ImageHelper.getImage(EnumPresentation.getIcon(element instanceof ModelElementTO
                        ? ((ModelElementTO) element).getType() : ((BrowserElementTO) element).getKind()));
            }
        });
        viewer.setInput(ExamServerRepo.INSTANCE);
        viewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() },
                new DragSourceAdapter() {
                    @Override
                    public void dragStart(DragSourceEvent event) {
                        LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
                    }
                });

        MenuManager menu = new MenuManager("#PopupMenu");
        menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(menu, viewer);
        getSite().setSelectionProvider(viewer);

        addToolBarAction("Refresh", viewer::refresh);
        addToolBarAction("Reload configuration", () -> {
            ExamServerRepo.INSTANCE.reload();
            viewer.refresh();
        });
    }

    private void addToolBarAction(String text, Runnable runnable) {
        getViewSite().getActionBars().getToolBarManager().add(new Action(text) {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    /** The packages, or the scripts and elements of one package. */
    private static Object[] children(BrowserElementTO pkg) {
        List<Object> result = new ArrayList<>();
        try {
            if (ExamServerRepo.INSTANCE.get() == null) {
                return result.toArray();
            }
            if (pkg == null) {
                result.addAll(ExamServerRepo.INSTANCE.srv().getPackages());
            } else {
                List<ModelElementTO> elements = new ArrayList<>(ExamServerRepo.INSTANCE.srv().getScripts());
                elements.addAll(ExamServerRepo.INSTANCE.srv().getElements());
                elements.removeIf(e -> !e.getPackageFullname().getDisplayText().equals(pkg.getName()));
                result.addAll(elements);
            }
        } catch (ExamException e) {
            ILog.of(BrowserView.class).error(e.getMessage(), e);
        }
        return result.toArray();
    }

    /** Refreshes the browser of the active page and selects the element with the id. */
    public static void showElement(BrowserElementTO element) {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            BrowserView view = (BrowserView) page.showView(ID);
            view.viewer.refresh();
            view.viewer.expandAll();
            for (Object item : view.viewer.getExpandedElements()) {
                for (Object child : children((BrowserElementTO) item)) {
                    if (((ModelElementTO) child).getId().equals(element.getUuid())) {
                        view.viewer.setSelection(new StructuredSelection(child), true);
                    }
                }
            }
        } catch (PartInitException e) {
            ILog.of(BrowserView.class).error(e.getMessage(), e);
        }
    }

    @Override
    public String getContributorId() {
        return ID;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IPropertySheetPage.class) {
            return adapter.cast(new TabbedPropertySheetPage(this));
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }
}
