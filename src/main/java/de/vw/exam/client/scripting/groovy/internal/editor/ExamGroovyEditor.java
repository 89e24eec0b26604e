/*
 * Edits a Groovy script that the server holds and the workspace stores as a file. The instance
 * initializer installs the source viewer configuration and registers the editor on the editor
 * preferences and on the plugin preference store. dispose removes both listeners again, together
 * with the part listener added in init. doSetInput looks up the script object for the file, then
 * schedules a compile job and sets up locking. A save writes the file through the superclass,
 * reads it back, trims each line at the end, joins the lines with CRLF and sends that body to the
 * server, then copies the returned writability and lock version into the script.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import de.vw.exam.client.common.editor.EditorPreferences;
import de.vw.exam.client.common.editor.lock.LockSupport;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.jobs.CompileJob;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.rcp.RCPTools;
import de.vw.exam.shared.common.util.StringUtil;
import de.vw.exam.shared.ws1.anyeditor.LockedObjectTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;

import org.codehaus.groovy.eclipse.editor.GroovyColorManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorDropTargetListener;

/**
 * Script editor.
 * 
 */
public class ExamGroovyEditor extends ExamGroovyBaseEditor {
	
	{
		// An instance initializer runs before any constructor body, so the configuration is in
		// place before the framework creates the part control.
		final IPreferenceStore store = ExamGroovyPlugin.getPrefStore();
		final GroovyColorManager colorManager = new GroovyColorManager();
		setSourceViewerConfiguration(new ExamGroovyConfiguration(colorManager, store, this));
		// The editor itself is the listener on both stores, and dispose removes it from both.
		EditorPreferences.addPropertyChangeListener(this);
		store.addPropertyChangeListener(this);
	}

	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);
		// The viewer exists only after the superclass has created the controls, so fonts and
		// colours can only be applied here.
		refreshFontAndColorFromPreferencePage();
		
		// The cast expects the superclass to create a ProjectionViewer, and enabling projection
		// turns on folding.
		final ProjectionViewer sourceViewer = (ProjectionViewer) getSourceViewer();
		sourceViewer.enableProjection();
		
		RCPTools.setExamHelp(parent, this);
	}
	
	/** {@inheritDoc} */
	@Override
	public void editorContextMenuAboutToShow(final IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		
		/** Remove the 'Preferences' entry and hide 'Open With' and 'Show In' in the context menu */
		menu.remove("Preferences.ContextAction");

		// Labels are matched literally, including the '&' mnemonic; the accelerator after the tab is
		// written differently on each platform. An entry with a different label stays visible.
		for (final IContributionItem item : menu.getItems()) {
			if (item instanceof MenuManager) {
				final MenuManager mManager = (MenuManager) item;
				final String menuText = mManager.getMenuText();

				// String.valueOf turns a null label into "null", which matches neither test, so
				// entries without text stay visible.
				if ("Open W&ith".equals(menuText) || String.valueOf(menuText).startsWith("Sho&w In\t")) {
					mManager.setVisible(false);
				}
			}
		}
	}
	
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		super.init(site, input);
		// The part listener added here is removed in dispose.
		getSite().getPage().addPartListener(this);
		scheduleAutoSave();
	}
	
	@Override
	protected void doSetInput(final IEditorInput input) throws CoreException {
		// Any other input type gives a null file, and the compile and lock steps below are then
		// skipped.
		final ExamGroovyEditorInput groovyInput = (input instanceof ExamGroovyEditorInput)
			? (ExamGroovyEditorInput) input : null;
		final IFile file = (groovyInput != null) ? groovyInput.getFile() : null;
		// The script is looked up before the superclass installs the input; doSave and dispose
		// later read this field.
		script = ScriptFileHelper.getScriptCTOForFile(file);
		
		super.doSetInput(input);
		
		if (file != null && groovyInput != null) {
			final Job job = new CompileJob(file);
			job.schedule();
			
			// Order matters: the title is built from the name and the script, and the locks are
			// fetched before the periodic refresh starts.
			lockSupport.setName(groovyInput.getName());
			lockSupport.updateTitle(this, script);
			getLocks();
			
			lockSupport.scheduleLockRefresh();
		}
	}
	
	@Override
	public void doSaveAs() {
		// Save As saves in place, with overwrite set and no new location asked for.
		performSave(true, getProgressMonitor());
	}

	@Override
	protected void performSave(final boolean overwrite, final IProgressMonitor progressMonitor) {
		super.performSave(overwrite, progressMonitor);
	}

	@Override
	public void doSave(final IProgressMonitor progressMonitor) {
		// Every failure, including the server save, is logged and shown to the user, so callers
		// never get an exception.
		try {
			doSaveImpl(progressMonitor);
		}
		catch (final Exception e) {
			Log.logger(this).error("Exception saving Groovy file: " + e.getMessage(), e);
			MessageDialog.openError(getSite().getShell(), "Save", "Exception saving Groovy file: " + e.getMessage());
		}
	}
	
	private void doSaveImpl(final IProgressMonitor progressMonitor)
	throws IllegalStateException, CoreException, ExamException, IOException, RemoteException
	{
		// A local copy makes the null check and every later use refer to the same script, even if
		// a new input replaces the field.
		final GSGroovyScriptCTO scriptCTO = script;
		
		if (scriptCTO == null) {
			throw new IllegalStateException("Failed to save Groovy file. Maybe the attachment has been deleted.");
		}

		// The superclass first writes the editor text to the file, and the body read below comes
		// from that file.
		super.doSave(progressMonitor);
		
		// The file is located again from the script's full name, not taken from the editor input.
		final IFile file = ScriptFileHelper.getIFileFromFullName(ScriptFileHelper.fullname(scriptCTO));
		if (file == null) throw new IllegalStateException("Internal Error, file is missing.");
		
		/** Set the compilation status to 'dirty' */
		ScriptFileHelper.setCompiled(file, false);
		
		try (InputStreamReader in = new InputStreamReader(file.getContents(), ExamGroovy.SOURCE_CHARSET)) {
			try (BufferedReader br = new BufferedReader(in)) {
				final StringBuilder builder = new StringBuilder(30000);
				
				// Each line is trimmed at the end and lines are joined with CRLF and no trailing
				// separator, so the lines "a  " and "b" give the body "a\r\nb".
				for (String line = br.readLine(); line != null; line = br.readLine()) {
					if (builder.length() != 0) {
						builder.append("\r\n");
					}
					builder.append(StringUtil.rTrim(line));
				}
				
				scriptCTO.setBody(builder.toString());
			}
		}
		
		// The server returns the current lock state, and copying its version into the same script
		// lets the next save send it.
		final LockedObjectTO saved = ExamServerRepo.INSTANCE.srv().groovy().save(scriptCTO);
		scriptCTO.setWritable(saved.isWritable());
		scriptCTO.setLockVersion(saved.getLockVersion());
	}
	

	/** Implements {@link org.eclipse.core.runtime.IAdaptable#getAdapter(Class)} */
	@Override
	public <T> T getAdapter(final Class<T> required) {
		// Clients asking for ITextEditor get this editor directly, without the superclass lookup.
		if (ITextEditor.class.equals(required)) {

			/* Return ourselves for clients that expect the editor adapter */
			@SuppressWarnings("unchecked")
			final T t = (T) this;
			return t;
		}
		return super.getAdapter(required);
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * Implements a method to clean up, i.e. free all resources allocated by the
	 * ExamGroovyEditor. This includes the preference listeners. Then the super
	 * method is called. Called from the framework, once on an editor.
	 */
	@Override
	public void dispose() {
		// The tooltip is computed from the full name and the script's file type while the script
		// field is still set.
		final IEditorInput input = getEditorInput();

		if (input instanceof ExamGroovyEditorInput) {

			/* Calculate the tooltip text */
			final ExamGroovyEditorInput egei = (ExamGroovyEditorInput) input;
			final GSGroovyScriptCTO scriptCTO = script;
			final String detail = (scriptCTO == null) ? null : scriptCTO.getFileType();
			
			final String text =
				LockSupport.calculateName(egei.getFullname(), true, null, false, detail);
			
			egei.setToolTipText(text);
		}
		// Cleanup reverses what the initializer and init registered, and the superclass dispose
		// comes last.
		lockSupport.dispose();

		EditorPreferences.removePropertyChangeListener(this);

		final IPreferenceStore store = ExamGroovyPlugin.getPrefStore();
		store.removePropertyChangeListener(this);
		
		getSite().getPage().removePartListener(this);
		super.dispose();
	}
	
	@Override
	protected void initializeDragAndDrop(final ISourceViewer viewer) {
		// This expects the input to be an ExamGroovyEditorInput; any other input fails the cast.
		final ExamGroovyEditorInput editorInput = Checks.requireNonNull(
			(ExamGroovyEditorInput) getEditorInput());
		
		final ITextEditorDropTargetListener listener = new GroovyDropListener(viewer, editorInput);
		
		// Only move drops are accepted, and the listener supplies the accepted transfer types and
		// handles the drop.
		final DropTarget dropTarget = new DropTarget(viewer.getTextWidget(), DND.DROP_MOVE);
		dropTarget.setTransfer(listener.getTransfers());
		dropTarget.addDropListener(listener);
	}
}
