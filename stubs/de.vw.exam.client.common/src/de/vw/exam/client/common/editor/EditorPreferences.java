/* Stand-in for the host client's EditorPreferences: the host's editor settings, such as auto-save. */
package de.vw.exam.client.common.editor;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public final class EditorPreferences {

    public static final String AUTO_SAVE = "auto_save";
    public static final String AUTO_SAVE_IN_MIN = "auto_save_in_min";

    private static final ScopedPreferenceStore STORE = new ScopedPreferenceStore(InstanceScope.INSTANCE,
            "de.vw.exam.client.common");

    static {
        STORE.setDefault(AUTO_SAVE, false);
        STORE.setDefault(AUTO_SAVE_IN_MIN, 5);
    }

    private EditorPreferences() {
    }

    public static IPreferenceStore getStore() {
        return STORE;
    }

    public static void addPropertyChangeListener(IPropertyChangeListener listener) {
        STORE.addPropertyChangeListener(listener);
    }

    public static void removePropertyChangeListener(IPropertyChangeListener listener) {
        STORE.removePropertyChangeListener(listener);
    }
}
