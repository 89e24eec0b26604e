/* Stand-in for Groovy-Eclipse's GroovyEditor: a text editor whose source viewer is a ProjectionViewer, so folding can be enabled. */
package org.codehaus.groovy.eclipse.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;

public class GroovyEditor extends TextEditor {

    private ProjectionSupport projectionSupport;

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
        // Same as the inherited viewer: the decoration support must be created for it.
        getSourceViewerDecorationSupport(viewer);
        return viewer;
    }

    /** Installs the folding ruler and painter; projection itself is enabled by the caller. */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        projectionSupport = new ProjectionSupport((ProjectionViewer) getSourceViewer(), getAnnotationAccess(), getSharedColors());
        projectionSupport.install();
    }

    @Override
    public void dispose() {
        if (projectionSupport != null) {
            projectionSupport.dispose();
            projectionSupport = null;
        }
        super.dispose();
    }
}
