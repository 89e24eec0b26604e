/* Stand-in for the host client's base class of its UI plug-ins. */
package de.vw.exam.client.utilities.util.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractBasicUIPlugin extends AbstractUIPlugin {
}
