/*
 * Makes the Groovy source viewer reconcile through an ExamGroovyReconcilingStrategy bound to this
 * configuration's editor, while the rest of the setup is inherited from GroovyConfiguration.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import org.codehaus.groovy.eclipse.editor.GroovyColorManager;
import org.codehaus.groovy.eclipse.editor.GroovyConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Groovy source viewer configuration using the EXAM reconciling strategy.
 */
@SuppressWarnings({ "restriction", "unused" })
public class ExamGroovyConfiguration extends GroovyConfiguration {

    public ExamGroovyConfiguration(GroovyColorManager colorManager, IPreferenceStore preferenceStore, ITextEditor groovyEditor) {
        super(colorManager, preferenceStore, groovyEditor);
    }

    @Override
    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        ITextEditor editor = getEditor();
        // A strategy cannot be built without an editor, so null is returned in that case.
        if (editor == null) {
            return null;
        }
        // The true flag makes the reconciler incremental, so the strategy is handed the changed
        // regions.
        MonoReconciler result = new MonoReconciler(new ExamGroovyReconcilingStrategy(editor), true);
        // Reconciling waits until the document has been idle for 500 milliseconds.
        result.setDelay(500);
        return result;
    }
}
