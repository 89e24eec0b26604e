/*
 * Stand-in for the host client's AutoSaveTools: runs an editor's auto-save after auto_save_in_min
 * minutes while auto_save is on; a new plan for the same editor replaces the old one.
 */
package de.vw.exam.client.common.editor.autosave;

import de.vw.exam.client.common.editor.EditorPreferences;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.swt.widgets.Display;

public final class AutoSaveTools {

    private static final Map<IAutoSave, Runnable> PLANNED = new WeakHashMap<>();

    private AutoSaveTools() {
    }

    public static void autoSave(EditorPartAutoSaveRunnable runnable) {
        Display display = Display.getDefault();
        display.asyncExec(() -> {
            Runnable old = PLANNED.remove(runnable.getAutoSave());
            if (old != null) {
                display.timerExec(-1, old);
            }
            if (EditorPreferences.getStore().getBoolean(EditorPreferences.AUTO_SAVE)) {
                PLANNED.put(runnable.getAutoSave(), runnable);
                display.timerExec(EditorPreferences.getStore().getInt(EditorPreferences.AUTO_SAVE_IN_MIN) * 60_000,
                        runnable);
            }
        });
    }
}
