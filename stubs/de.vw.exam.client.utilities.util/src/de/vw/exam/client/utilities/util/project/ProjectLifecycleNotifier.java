/*
 * Stand-in for the host client's ProjectLifecycleNotifier: tells its listeners when workspace projects
 * are created, opened, closed or deleted, and passes on the host's property changes (CONFIG_UUID).
 */
package de.vw.exam.client.utilities.util.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public final class ProjectLifecycleNotifier {

    private static final ListenerList<IProjectLifecycleListener> LISTENERS = new ListenerList<>();
    private static final ListenerList<IPropertyChangeListener> PROPERTY_LISTENERS = new ListenerList<>();
    private static final IResourceChangeListener RESOURCE_LISTENER = ProjectLifecycleNotifier::resourceChanged;

    private ProjectLifecycleNotifier() {
    }

    public static synchronized void register(IProjectLifecycleListener listener) {
        if (LISTENERS.isEmpty()) {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(RESOURCE_LISTENER,
                    IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
        }
        LISTENERS.add(listener);
    }

    public static synchronized void unregister(IProjectLifecycleListener listener) {
        LISTENERS.remove(listener);
        if (LISTENERS.isEmpty()) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(RESOURCE_LISTENER);
        }
    }

    public static void addPropertyChangeListener(IPropertyChangeListener listener) {
        PROPERTY_LISTENERS.add(listener);
    }

    public static void removePropertyChangeListener(IPropertyChangeListener listener) {
        PROPERTY_LISTENERS.remove(listener);
    }

    public static void firePropertyChange(String property, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(ProjectLifecycleNotifier.class, property, oldValue, newValue);
        for (IPropertyChangeListener listener : PROPERTY_LISTENERS) {
            listener.propertyChange(event);
        }
    }

    /**
     * Closing and deleting are told at once, while the project is still open. Creating and opening
     * are told in a workspace job, since the listeners change the workspace.
     */
    private static void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
            LISTENERS.forEach(l -> l.projectClosed((IProject) event.getResource()));
        } else if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
            LISTENERS.forEach(l -> l.projectDeleted((IProject) event.getResource()));
        } else {
            for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
                IProject project = (IProject) delta.getResource();
                boolean created = delta.getKind() == IResourceDelta.ADDED;
                boolean opened = project.isOpen() && (created || (delta.getFlags() & IResourceDelta.OPEN) != 0);
                if (created || opened) {
                    notifyLater(project, created, opened);
                }
            }
        }
    }

    private static void notifyLater(IProject project, boolean created, boolean opened) {
        WorkspaceJob job = new WorkspaceJob("Project " + project.getName()) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) {
                for (IProjectLifecycleListener listener : LISTENERS) {
                    if (created) {
                        listener.projectCreated(project);
                    }
                    if (opened && project.isOpen()) {
                        listener.projectOpened(project);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.setSystem(true);
        job.schedule();
    }

}
