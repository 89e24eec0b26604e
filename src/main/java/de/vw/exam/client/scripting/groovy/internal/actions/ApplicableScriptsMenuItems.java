/*
 * Contributes a "Run Applicable Script" submenu for the model element that was selected when the
 * item was built. The constructor captures the workbench selection. getContributionItems turns its
 * first element into a submenu whose listener asks the server, each time the menu opens, for
 * script groups matching the element's type. createMenus sorts groups and scripts by name and
 * turns slash-separated group names into nested submenus through createMenuTree, which shares a
 * map from group path to menu so that common prefixes get one submenu. Each script becomes a
 * RunGroovyFile action bound to the element.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.common.ui.commands.DynamicCompoundContributionItem;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.Model;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ImageConstants;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.groovy.GSScriptGroupTO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

public class ApplicableScriptsMenuItems extends DynamicCompoundContributionItem {

    /**
     * Separates levels of a group name, so "Tools/Export" becomes submenu Export inside submenu
     * Tools.
     */
    private static final char GROUP_DELIMITER = '/';
    /**
     * Selection captured once in the constructor; it stays null when there is no active window or
     * the selection is not structured, and then no item is contributed.
     */
    private IStructuredSelection selection;

    /**
     * Disabled entry shown when a menu would otherwise be empty.
     */
    private static class HaveNoScriptsPlaceholderAction extends Action {
        public HaveNoScriptsPlaceholderAction() {
            super("<No matching scripts found>");
            this.setEnabled(false);
        }
    }

    public ApplicableScriptsMenuItems() {
        IWorkbenchWindow window = RCPTools.getActiveWindow();
        if (window == null) return;
        ISelection sel= window.getSelectionService().getSelection();
        if(sel instanceof IStructuredSelection) {
            this.selection = (IStructuredSelection) sel;
        }
    }

    @Override
    protected IContributionItem[] getContributionItems() {

        final ModelElementTO element;

        // Only the first selected element is used; anything that is not a ModelElementTO gives
        // NO_ITEM.
        IStructuredSelection sel = selection;
        if(sel == null) return NO_ITEM;
        Object first = sel.getFirstElement();
        if(!(first instanceof ModelElementTO)) return NO_ITEM;
        element = (ModelElementTO) first;

        MenuManager menuDynamic = new MenuManager("Run Applicable Script",
                ImageHelper.getImageDescriptor(ImageConstants.SCRIPT),
                "run_applicable_script_id");
        // The placeholder gives the submenu an entry before it is first shown; because all items
        // are removed before each showing, the listener's content then replaces it.
        menuDynamic.add(new HaveNoScriptsPlaceholderAction());
        // With remove-all-when-shown, the menu is emptied and rebuilt by the listener on every
        // opening, so the server is queried each time.
        menuDynamic.setRemoveAllWhenShown(true);
        menuDynamic.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillMenuFromServer(manager, element);
            }
        });
        return new IContributionItem[] { menuDynamic };
    }

    /**
     * Adds menu items (Actions) to the given menu.
     */
    protected void fillMenuFromServer(IMenuManager main, ModelElementTO element) {
        // The server lists the script groups applicable to the element's type; on a remote or
        // server error the failure is only logged and the menu stays empty.
        try {
            Model model = ExamServerRepo.INSTANCE.srv().model();
            List<GSScriptGroupTO> groups = model.getApplicableScripts(
                    element.getType());
            createMenus(main, element, groups);
        }
        catch (RemoteException | ExamException e) {
            Log.logger(this).error(
                    "Unable to get applicable scripts from server: "
                            + e.getMessage(),
                    e);
        }
        // Covers both an error and an empty result: the menu then shows the disabled placeholder
        // instead of nothing.
        if (main.getItems().length == 0) {
            main.add(new HaveNoScriptsPlaceholderAction());
        }
    }

    private static void createMenus(IMenuManager main, final ModelElementTO element,
            List<GSScriptGroupTO> groups) {

        Map<String, IMenuManager> menuHierarchyMap = new HashMap<>();
        // Sorting a copy leaves the caller's list untouched; the order uses the raw names, before
        // any '/' is stripped, and String.compareTo is case-sensitive.
        List<GSScriptGroupTO> sortedGroups = new ArrayList<>(groups);
        Collections.sort(sortedGroups, new Comparator<GSScriptGroupTO>() {
            @Override
            public int compare(GSScriptGroupTO o1, GSScriptGroupTO o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        for (GSScriptGroupTO group : sortedGroups) {
            String groupName = group.getName();
            // One leading and one trailing '/' are stripped, so "/Tools/Export/" becomes
            // "Tools/Export". A name with nothing left after trimming ("", "/", "//") is filed
            // under "<no Group>".
            int start = 0;
            int end = groupName.length();
            if (end > 0 && groupName.charAt(start) == GROUP_DELIMITER) {
                start++;
            }
            if (end > 0 && groupName.charAt(end - 1) == GROUP_DELIMITER) {
                end--;
            }
            groupName = (start >= end) ? "<no Group>"
                    : groupName.substring(start, end);

            // Groups with the same trimmed path share one menu, so their scripts are merged into
            // it.
            IMenuManager groupMenuManager = menuHierarchyMap.get(groupName);
            if (groupMenuManager == null) {
                groupMenuManager = createMenuTree(main, menuHierarchyMap,
                        groupName);
            }
            // Scripts are sorted by display text, again case-sensitively, and each becomes a
            // RunGroovyFile action for the element.
            List<ScriptTO> sortedScripts = new ArrayList<>(group.getScripts());
            Collections.sort(sortedScripts, new Comparator<ScriptTO>() {
                @Override
                public int compare(ScriptTO o1, ScriptTO o2) {
                    return o1.getName().getDisplayText().compareTo(
                            o2.getName().getDisplayText());
                }
            });

            for (ScriptTO script : sortedScripts) {
                groupMenuManager.add(new RunGroovyFile(script, element));
            }
        }
    }

    /**
     * Builds the submenu chain for a path and returns its leaf. Each prefix up to a '/' is a map
     * key: for "Tools/Export/Csv" the loop finds '/' at 5 (start 0, end 6, key and label "Tools"),
     * then at 12 (start 6, end 13, key "Tools/Export", label "Export"); the leaf label is then
     * "Csv", stored under the full path.
     */
    private static IMenuManager createMenuTree(IMenuManager main,
            Map<String, IMenuManager> menuHierarchyMap, String groupName) {
        int start;
        int end = 0;
        IMenuManager parent = main;

        // split and create menus
        for (int delimiterIndex = groupName.indexOf(GROUP_DELIMITER, 0); delimiterIndex >= 0; delimiterIndex = groupName.indexOf(
                GROUP_DELIMITER, end)) {
            start = end;
            end = delimiterIndex + 1;

            String key = groupName.substring(0, end - 1);
            // A prefix already built by an earlier group, whether as an intermediate menu or as a
            // leaf, is reused instead of duplicated.
            IMenuManager nextParent = menuHierarchyMap.get(key);

            if (nextParent == null) {
                String menuName = groupName.substring(start, end - 1);
                nextParent = new MenuManager(menuName);
                menuHierarchyMap.put(key, nextParent);
                parent.add(nextParent);
            }
            parent = nextParent;
        }

        // last group --> Leaf
        String menuName = groupName.substring(end);
        IMenuManager m = new MenuManager(menuName);
        parent.add(m);
        menuHierarchyMap.put(groupName, m);
        return m;
    }

}
