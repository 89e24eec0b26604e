/* Stand-in for the host client's IProjectLifecycleListener, called by ProjectLifecycleNotifier. */
package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;

public interface IProjectLifecycleListener {

    void projectCreated(IProject project);

    void projectOpened(IProject project);

    void projectClosed(IProject project);

    void projectDeleted(IProject project);
}
