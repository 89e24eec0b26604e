/*
 * Plug-in entry point that holds the running instance and its BundleContext in statics for the
 * rest of the bundle. The constructor publishes the instance. Start stores the context and then
 * starts the Groovy project listener. Stop undoes this in reverse order. The static getters pass
 * the fields through Checks.requireNonNull, so getBundleContext, getPrefStore and logError fail if
 * they are called before start or after stop.
 */
package de.vw.exam.client.scripting.groovy.internal;

import de.vw.exam.client.utilities.util.plugin.AbstractBasicUIPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * OSGi plug-in entry point.
 */
public class ExamGroovyPlugin extends AbstractBasicUIPlugin  {
    public static final String PLUGIN_ID = "de.vw.exam.client.scripting.groovy";

    private static ExamGroovyPlugin plugin;
    private static BundleContext bundleContext;

    public static ExamGroovyPlugin getDefault() {
        return Checks.requireNonNull(plugin);
    }

    public static BundleContext getBundleContext() {
        return Checks.requireNonNull(bundleContext);
    }

    public ExamGroovyPlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set before pluginStarted, because the listener's project handling reaches the EXAM
        // Groovy classpath container, which asks for this context.
        bundleContext = context;

        GroovyProjectListener.pluginStarted();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Runs while both statics are still set, so closing projects on shutdown can still log
        // errors through getDefault.
        GroovyProjectListener.pluginStopped();

        bundleContext = null;
        plugin = null;
        super.stop(context);
    }

    public static IPreferenceStore getPrefStore() {

        return getDefault().getPreferenceStore();
    }

    /**
     * Helper to create an Status object for logging
     */
    public static Status createErrorStatus(String msg, Throwable e) {
        // Every status built here is of ERROR severity and tagged with PLUGIN_ID, so log entries
        // can be traced to this bundle.
        return new Status(IStatus.ERROR, PLUGIN_ID, msg, e);
    }

    public static void logError(String message, Throwable e) {
        getDefault().getLog().log(createErrorStatus(message, e));
    }
}
