package de.vw.exam.client.scripting.groovy.internal.editor;

import de.vw.exam.client.common.editor.autosave.AutoSaveTools;
import de.vw.exam.client.common.editor.autosave.EditorPartAutoSaveRunnable;
import de.vw.exam.client.common.editor.autosave.IAutoSave;
import de.vw.exam.client.common.editor.input.ExamFileEditorInput;
import de.vw.exam.client.common.editor.lock.ILockingEditor;
import de.vw.exam.client.common.editor.lock.LockSupport;
import de.vw.exam.client.common.ui.editor.ILinkedEditor;
import de.vw.exam.client.scripting.groovy.internal.prefs.GroovyPrefs;
import de.vw.exam.client.utilities.util.editor.IPerspectiveSwitchListener;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import org.codehaus.groovy.eclipse.editor.GroovyEditor;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base Groovy editor for EXAM scripts with locking, auto save and perspective
 * switching support.
 */
@SuppressWarnings({ "restriction", "unused" })
public abstract class ExamGroovyBaseEditor extends GroovyEditor implements ILinkedEditor, IAutoSave, ILockingEditor, IPropertyChangeListener, IPerspectiveSwitchListener {

    /**
     * The representing script within the editor. It is a modifiable Groovy script
     * object
     */
    protected GSGroovyScriptCTO script;

    // Holds both the writable state and the disposed flag. isEditable, isWritable and the
    // read-only checks all derive from it.
    protected final LockSupport lockSupport = new LockSupport();

    @Override
    public void setPartName(String partName) {
        // WorkbenchPart declares this protected; the override makes it public.
        super.setPartName(partName);
    }

    @Override
    public void setTitleToolTip(String text) {
        // The tooltip is copied onto an ExamFileEditorInput so the input shows the same text as
        // the title.
        IEditorInput input = getEditorInput();
        if (input instanceof ExamFileEditorInput) {
            ExamFileEditorInput exam = (ExamFileEditorInput) input;
            exam.setToolTipText(text);
        }
        super.setTitleToolTip(text);
    }

    @Override
    protected boolean isLineNumberRulerVisible() {
        return GroovyPrefs.getLineNumberRuler();
    }

    @Override
    public boolean isEditable() {
        // Editability follows the lock state, not the file's own read-only flag.
        return isWritable();
    }

    public boolean isEditorInputModifiable() {
        return isWritable();
    }

    public boolean isEditorInputReadOnly() {
        return !isWritable();
    }

    @Override
    public boolean hasDisposed() {
        return lockSupport.hasDisposed();
    }

    @Override
    public ModelElementTO getLinkedElement() {
        // Throws instead of returning null while no script is set.
        return Checks.requireNonNull(script, "GSGroovyScriptCTO is null");
    }

    @Override
    public void scheduleAutoSave() {
        AutoSaveTools.autoSave(new EditorPartAutoSaveRunnable(this, this));
    }

    @Override
    public void getLocks() {
        GSGroovyScriptCTO scriptCTO = script;
        // No lock is requested for a missing or read-only script.
        if (scriptCTO == null || !scriptCTO.isWritable()) return;
        // Locks are taken lazily on the first edit, not when the editor opens.
        lockSupport.aquireLocksAtFirstChange(this, scriptCTO);
    }

    public void releaseLocks() {
        lockSupport.releaseLocks();
    }

    public boolean isWritable() {
        return lockSupport.isWritable();
    }

    // Intentionally empty: the writable state is managed by the LockSupport.
    public void setWritable(boolean isWritable) {
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        // intentionally noop
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
        // Switch the perspective automatically, unless the debug perspective is active.
        if (part instanceof ExamGroovyEditor) {
            // The debug perspective is left alone, so opening a script while debugging does not
            // switch away.
            if (!RCPTools.isActivePerspective("org.eclipse.debug.ui.DebugPerspective")) {
                RCPTools.showPerspective(getPreferredPerspectiveId());
            }
        }
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        // intentionally noop
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
        // intentionally noop
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        // intentionally noop
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getProperty();
        // Either auto-save preference change reschedules auto save with the new settings.
        if (property.equals("auto_save") || property.equals("auto_save_in_min")) { //$NON-NLS-1$ //$NON-NLS-2$
            scheduleAutoSave();
        } else if (GroovyPrefs.isFontOrColorPreferenceName(property)) {
            refreshFontAndColorFromPreferencePage();
        }
    }

    /**
     * Sets the editor font from the preferences.
     */
    protected void refreshFontAndColorFromPreferencePage() {
        StyledText styledText = getStyledText();
        if (styledText != null) {
            styledText.setFont(GroovyPrefs.getCodeFont(styledText.getFont()));
        }
    }

    /**
     * Utility method that answers the default styled text widget of the default
     * source viewer.
     *
     * @return The default styled text widget
     */
    protected StyledText getStyledText() {
        return getSourceViewer().getTextWidget();
    }

    // Switching: Makes this editor perspective switching capable
    @Override
    public void activateSwitching() {
        // Must be paired with deactivateSwitching; otherwise the page keeps this editor as a part
        // listener.
        getSite().getPage().addPartListener(this);
    }

    // Switching: Removes the switching feature to this editor.
    @Override
    public void deactivateSwitching() {
        getSite().getPage().removePartListener(this);
    }

    /**
     * Define a preferred perspective for this editor.
     *
     * @return value the perspective id
     */
    public String getPreferredPerspectiveId() {
        // Default target for automatic switching; subclasses may return another id.
        return "perspective.modeler.nonRestricted";
    }
}
