/*
 * Handles drops onto the script editor's text. Plain text is inserted as it is. From a local
 * selection only the first element counts: a script becomes its class name, and an import line is
 * added to the document when the resolved name carries a package, while browser and model elements
 * become their uuid or id in double quotes. dragEnter refuses any other data type, and resolution
 * or import failures are logged, after which nothing is inserted.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import java.io.IOException;
import java.util.List;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.eclipse.refactoring.core.utils.ImportResolver;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.ITextEditorDropTargetListener;

/**
 * Implements {@link ITextEditorDropTargetListener} to insert dropped text, element ids or script
 * class names, adding the import where necessary
 */
public class GroovyDropListener extends DropTargetAdapter implements ITextEditorDropTargetListener {

	private final ISourceViewer viewer;

	/** Reference to the input we add to */
	private final IFileEditorInput input;
	
	public GroovyDropListener(final ISourceViewer viewer, final IFileEditorInput input) {
		this.viewer = viewer;
		this.input = input;
	}

	/** Implements {@link ITextEditorDropTargetListener#getTransfers()} */
	@Override
	public Transfer[] getTransfers() {
		// These are the same two types that checkAllowed accepts.
		return new Transfer[] { LocalSelectionTransfer.getTransfer(), TextTransfer.getInstance() };
	}

	/** Implements {@link ITextEditorDropTargetListener#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)} */
	@Override
	public void dragEnter(final DropTargetEvent e) {
		checkAllowed(e);
	}
	
	private static void checkAllowed(final DropTargetEvent e) {
		final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		final TextTransfer tt = TextTransfer.getInstance();
		
		if (!transfer.isSupportedType(e.currentDataType)
			&& !tt.isSupportedType(e.currentDataType))
		{
			// DROP_NONE refuses the drag for any data type other than a local selection or text.
			e.detail = DND.DROP_NONE;
			return;
		}
	}
	
	@Override
	public void drop(final DropTargetEvent e) {
		final StyledText textWidget = this.viewer.getTextWidget();
		if (textWidget == null) return;
		
		if (e.data instanceof String) {
			// StyledText.insert replaces the current selection, or inserts at the caret when
			// nothing is selected.
			textWidget.insert((String) e.data);
		} else if (e.data instanceof IStructuredSelection) {
			
			/* Insert the class name or the quoted id, adding an import if necessary */
			final IStructuredSelection sel = (IStructuredSelection) e.data;
			// Only the first element of a multiple selection is used, and element types not listed
			// below are ignored.
			final Object element = sel.getFirstElement();
			if (element instanceof ScriptTO) {
				addAndImport((ScriptTO) element);
			} else if (element instanceof BrowserElementTO) {
				textWidget.insert(new StringBuilder().append('"').append(((BrowserElementTO) element).getUuid()).append('"').toString());
			} else if (element instanceof ModelElementTO) {
				textWidget.insert(new StringBuilder().append('"').append(((ModelElementTO) element).getId()).append('"').toString());
			}
		}
	}
	
	/**
	 * Returns the class name of the given script's class as it resolves in the module of this
	 * editor's file, or null if it cannot be resolved.
	 */
	private String getResolvedClassName(final ScriptTO gs) {
		try {
			final ModuleNode importModuleNode = ScriptFileHelper.getModuleNode(
				ScriptFileHelper.getIFile(gs, false));
	
			if (importModuleNode == null) return null;
			
			// The parts are joined with no separator, so a package name "a.b." and a script "Foo"
			// give "a.b.Foo", which must equal a class node's name.
			final String name = new StringBuilder()
				.append(importModuleNode.getPackageName())
				.append(gs.getName().getDisplayText()).toString();
	
			final List<ClassNode> l = importModuleNode.getClasses();
			
			ClassNode cn = null;
			for (final ClassNode c : l) {
				if (name.equals(c.getName())) {
					cn = c;
					break;
				}
			}
			
			// The class is resolved against this editor's own module, so the returned name may be
			// simple or qualified.
			if (cn != null) {
				final ModuleNode moduleNode = ScriptFileHelper.getModuleNode(this.input.getFile());
				return ImportResolver.getResolvedClassName(moduleNode, cn, false);
			}
			return null;
		} catch (final Exception e) {
			Log.logger(this).error("Cannot resolve class name: " + e.getMessage(), e);
			return null;
		}
	}
	
	private void addAndImport(final ScriptTO gs) {
		final String resolvedClassName = getResolvedClassName(gs);
		final StyledText textWidget = this.viewer.getTextWidget();
		
		// A name without a dot is inserted as it is and adds no import; only a qualified name goes
		// on to add an import.
		if (resolvedClassName == null || textWidget == null) return;
		
		/* Add the import and insert the resolved name */
		
		if (!resolvedClassName.contains(".")) {
			/* If no package is part of the name, no import has to be added */
			textWidget.insert(resolvedClassName);
			return;
		}
		
		try {
			addAndImport(gs, resolvedClassName, textWidget);
		} catch (final BadLocationException | ExamException | CoreException | IOException e) {
			Log.logger(this).error("Error adding import: " + e.getMessage(), e);
		}
	}
	
	private void addAndImport(final ScriptTO gs, final String resolvedClassName,
		final StyledText textWidget)
	throws CoreException, ExamException, IOException, BadLocationException
	{
		/* Get the import to inspect */
		final IFile file = ScriptFileHelper.getIFile(gs, false);
		
		/* Add the import to our class */
		final ModuleNode moduleNode = ScriptFileHelper.getModuleNode(this.input.getFile());
		final ModuleNode importModuleNode = ScriptFileHelper.getModuleNode(file);
		final GSGroovyScriptCTO cto = ScriptFileHelper.getScriptCTOForFile(file);
		
		// If either module or the script object is missing, neither the import nor the name is
		// inserted.
		if (importModuleNode == null || moduleNode == null || cto == null) return;
		
		/* Find the class named like 'gs' and add it as import to our module */
		final String name = gs.getName().getDisplayText();
		for (final ClassNode c : importModuleNode.getClasses()) {
			if (c.getNameWithoutPackage().equals(name)) {
				// This changes only the in-memory module of this editor's file; the document text
				// gets its import line below.
				moduleNode.addImport(c.getName(), c);
				break;
			}
		}
		
		int line = 0;
		
		final IDocument document = this.viewer.getDocument();
		final FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(document);
		IRegion region = finder.find(0, "^package ", true, true, false, true);
		if (region != null) {
			line = document.getLineOfOffset(region.getOffset()) + 2;
			while (document.get(document.getLineOffset(line),
				document.getLineLength(line)).startsWith("import "))
			{
				line++;
			}
		}

		final int offset = document.getLineOffset(line);
		final String lineDelim = document.getLegalLineDelimiters()[0];
		// getLineLength counts the delimiter, so the next replace swaps this empty line for the
		// import line plus delimiter. The net effect is one new import line above the old line.
		document.replace(offset, 0, lineDelim);
		// The import is built from the script's package and simple name, not from the resolved
		// name.
		final String importLine = new StringBuilder()
			.append("import ").append(cto.getPackageFullname().getDisplayText()).append('.').append(name)
			.append(lineDelim).toString();
		document.replace(offset, document.getLineLength(line), importLine);

		/* Finally, insert the simple name of 'resolvedClassName' */
		textWidget.insert(resolvedClassName.substring(resolvedClassName.lastIndexOf('.') + 1));
	}
}
