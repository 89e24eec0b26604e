/*
 * Provides a workbench preference page that edits an ordered list of external Javadoc locations,
 * which can be zip archives or directories. createContents builds a two-column layout, with a list
 * loaded from JavadocPrefConst on the left and Remove, Add External File and Add External Folder
 * buttons stacked on the right. The button listeners change only the list widget. The entries are
 * written back through JavadocPrefConst only in performOk, so closing the page without OK keeps
 * the stored preference as it was. performDefaults and performOk both read the list kept in
 * directoryList, so createContents must have run before either is called.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.constants.Empty;

import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * This is a preference page for handling specific preferences concerning javadoc.
 * It Implements {@link IWorkbenchPreferencePage}.
 *
 */
public class JavadocPrefPage
               extends PreferencePage
               implements IWorkbenchPreferencePage {

    /**
     * Set in createContents and read by performDefaults and performOk, which fail with a message
     * if it is still null.
     */
    protected List directoryList;

    /**
	 * This method creates the content of the preferences page
	 * @param parent The composite which is returned by the workbench
	 * @return {@link Control}
	 */
    @Override
    protected Control createContents(final Composite parent) {

        /*
         * We create a composition inside parent
         */
        final Composite entryTable = new Composite(parent, SWT.NONE);

        // The outer composite fills the available width so the list inside it can grow
        // horizontally.
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        entryTable.setLayoutData(data);

        /*
         * Composition uses 2 columns
         */
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        entryTable.setLayout(layout);

        /*
         * create the list with all external javadoc directories inside
         */
        final List list = new List(entryTable, SWT.H_SCROLL | SWT.BORDER);
        // Kept in the field for performDefaults and performOk, while the button listeners use the
        // captured local variable.
        this.directoryList = list;
        // Starts from the stored preference, so reopening the page shows the last saved entries in
        // their saved order.
        list.setItems(JavadocPrefConst.getJavadocDictionarysPreference());

        // FILL_BOTH with a 300 pixel width hint gives the list a usable starting width and lets it
        // take any extra space in both directions.
        data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 300;
        list.setLayoutData(data);

        /*
         * create a sub composition of parent for the buttons
         */
        final Composite buttonComposite = new Composite(entryTable, SWT.NONE);
        GridLayout btnLayout = new GridLayout();
        btnLayout.numColumns = 1;
        buttonComposite.setLayout(btnLayout);

        // Keeps the button column at the top instead of centering it beside a tall list.
        data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        buttonComposite.setLayoutData(data);

        /*
         * create the remove button
         */
        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                // getSelectionIndex returns -1 when nothing is selected, so the guard makes Remove
                // do nothing in that case.
                int i = list.getSelectionIndex();
                if (i >= 0) {
                    list.remove(i);
                }
            }
        });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        removeButton.setLayoutData(data);

        /*
         * button for opening the filedialog to choose javadoc files
         */
        Button openFileSelectionButton = new Button(buttonComposite, SWT.PUSH);
        openFileSelectionButton.setText("Add External File");
        // The same GridData instance is shared by all three buttons, so any change to it affects
        // every one of them.
        openFileSelectionButton.setLayoutData(data);
        // The page shell is read once and captured by both dialog listeners as the parent of their
        // dialogs.
        final Shell shell = getShell();
        openFileSelectionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final FileDialog dialog = new FileDialog(shell);
                dialog.setFilterExtensions(new String[] {"*.zip"});
                dialog.setText("Select Javadoc File");
                // open returns null when the dialog is cancelled, and the check skips that case; a
                // chosen path is appended after the last entry.
                final String value = dialog.open();
                if (value != null) {
                    list.add(value, list.getItemCount());
                }
            }
        });

        /*
         * button for opening the directory dialog to choose javadoc folders
         */
        Button openFolderSelectionButton = new Button(buttonComposite, SWT.PUSH);
        openFolderSelectionButton.setText("Add External Folder");
        openFolderSelectionButton.setLayoutData(data);
        openFolderSelectionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                DirectoryDialog dialog = new DirectoryDialog(shell);
                dialog.setText("Select Javadoc Directory");
                dialog.setMessage("Select Javadoc Directory");
                // As with the file dialog, a cancelled dialog gives null and adds nothing, and a
                // chosen folder is appended at the end.
                String value = dialog.open();
                if(value != null) {
                    list.add(value, list.getItemCount());
                }
            }
        });
        RCPTools.setExamHelp(PlatformUI.getWorkbench(), getControl(), this);
        return entryTable;
    }

    @Override
    public void init(final IWorkbench workbench) {
        // nothing to do
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // Empties only the widget, so after Restore Defaults the stored entries change only if OK
        // is then pressed.
        List list = Checks.requireNonNull(directoryList, "createContents() not called");
        list.setItems(Empty.NO_STRING);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        List list = Checks.requireNonNull(directoryList, "createContents() not called");
        // Replaces the stored preference with every list item in list order before the superclass
        // finishes the OK handling.
        JavadocPrefConst.setJavadocDictionarysPreference(list.getItems());
        return super.performOk();
    }
}
