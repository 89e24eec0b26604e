/*
 * Compiles the editor's current text on each dirty-region reconcile, so error markers follow edits
 * before the file is saved. The reconciler hands in the document through setDocument, and
 * reconcile takes the file from the editor input and compiles the document text rather than the
 * file's stored contents. A failure of any kind clears the file's markers and adds one reconciler
 * error marker inside a workspace operation. Reconciling a whole partition does nothing.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import de.vw.exam.client.scripting.groovy.internal.core.AddErrorMarkerTask;
import de.vw.exam.client.scripting.groovy.internal.core.ErrorMarkerBuilder;
import de.vw.exam.client.scripting.groovy.internal.core.ExamGroovyCompiler;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Implements {@link IReconcilingStrategy} to provide reconciling in order to
 * offer continuous error markers.
 */
public class ExamGroovyReconcilingStrategy implements IReconcilingStrategy {
	
	/** The document we are currently editing */
	private IDocument document;
	private final ITextEditor editor;
	
	public ExamGroovyReconcilingStrategy(final ITextEditor editor) {
		this.editor = editor;
	}

	/** Implements {@link IReconcilingStrategy#reconcile(IRegion)} */
	@Override
	public void reconcile(final IRegion partition) {
	}

	/** Implements {@link IReconcilingStrategy#reconcile(DirtyRegion, IRegion)} */
	@Override
	public void reconcile(final DirtyRegion dirtyRegion, final IRegion subRegion) {
		// The file comes from the editor input each time, so it tracks input changes without state
		// held here.
		final IFile file = this.editor.getEditorInput().getAdapter(IFile.class);
		final IDocument doc = this.document;
		
		/** Nothing to compile without a file and a document */
		if (file == null || doc == null) return;
		
		try {
			// String.getBytes() encodes with the platform default charset.
			try (final InputStream is = new ByteArrayInputStream(doc.get().getBytes())) {
				// A file that no longer exists in the workspace is not compiled, and no marker is
				// added.
				if (file.exists()) {
					ExamGroovyCompiler.compileGroovyFile(file, is);
				}
			}
		} catch (final Throwable t) {
			/* This is a reconciler error, outside the usual scope */
			
			ExamGroovyCompiler.deleteErrorMarkers(file);
			
			try {
				// The throwable travels with the marker, so the cause stays attached to the
				// report.
				final ErrorMarkerBuilder data = new ErrorMarkerBuilder(
					"RECONCILER ERROR: Please report with code snippet", 0, 0, 0, t);
				final IWorkspace ws = ResourcesPlugin.getWorkspace();
				// The marker is added inside a workspace run, with no progress monitor.
				ws.run(new AddErrorMarkerTask(file, ScriptFileHelper.getScriptCTOForFile(file), data), null);
			} catch (final CoreException e1) {
				// If adding the marker fails, the only trace is this stack print.
				e1.printStackTrace();
			}
		}
	}

	/** Implements {@link IReconcilingStrategy#setDocument(IDocument)} */
	@Override
	public void setDocument(final IDocument document) {
		this.document = document;
	}
}
