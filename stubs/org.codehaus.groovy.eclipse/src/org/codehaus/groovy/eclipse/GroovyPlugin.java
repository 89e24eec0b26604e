/* Stand-in for Groovy-Eclipse's GroovyPlugin: the activator of this bundle, whose preference store holds the Groovy editor settings. */
package org.codehaus.groovy.eclipse;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class GroovyPlugin extends AbstractUIPlugin {

    private static GroovyPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /** The running instance, or null while the bundle is not active. */
    public static GroovyPlugin getDefault() {
        return plugin;
    }
}
