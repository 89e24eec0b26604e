/* Stand-in for Groovy-Eclipse's GroovyConfiguration: the source viewer configuration of a Groovy editor, which knows its editor. */
package org.codehaus.groovy.eclipse.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

public class GroovyConfiguration extends TextSourceViewerConfiguration {

    private final ITextEditor editor;

    /** The colour manager is accepted for the callers' sake; this stand-in colours nothing. */
    public GroovyConfiguration(GroovyColorManager colorManager, IPreferenceStore preferenceStore, ITextEditor editor) {
        super(preferenceStore);
        this.editor = editor;
    }

    /** The editor this configuration was made for, or null. */
    public ITextEditor getEditor() {
        return editor;
    }
}
