/*
 * Registers default values for the Groovy code font, font size, bold, italic, line-number ruler
 * and Javadoc dictionary preferences in this plugin's own store. The GroovyPrefs and
 * JavadocPrefConst getters then return these values until the user stores others.
 */
package de.vw.exam.client.scripting.groovy.internal.prefs;

import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class GroovyEditorPrefInit extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        // This is the plugin's store, not the Groovy Eclipse store that EditorColorsPrefPage
        // writes to.
        final IPreferenceStore store = ExamGroovyPlugin.getPrefStore();
        store.setDefault(GroovyPrefs.CODE_FONT_NAME, GroovyPrefs.DEFAULT_CODE_FONT_NAME);
        store.setDefault(GroovyPrefs.CODE_FONT_SIZE, GroovyPrefs.DEFAULT_CODE_FONT_SIZE);
        store.setDefault(GroovyPrefs.CODE_STYLE_BOLD, GroovyPrefs.DEFAULT_CODE_STYLE_BOLD);
        store.setDefault(GroovyPrefs.CODE_STYLE_ITALIC, GroovyPrefs.DEFAULT_CODE_STYLE_ITALIC);
        store.setDefault(GroovyPrefs.LINE_NUMBER_RULER, GroovyPrefs.DEFAULT_LINE_NUMBER_RULER);
        store.setDefault(JavadocPrefConst.JAVADOC_DICTIONARIES, ""); //$NON-NLS-1$
    }

}
