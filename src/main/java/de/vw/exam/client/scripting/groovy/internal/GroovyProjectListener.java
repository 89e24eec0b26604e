/*
 * Keeps open projects with the EXAM nature wired into the Groovy tooling. One lazily created
 * instance registers for project lifecycle and property events when the plug-in starts, and
 * unregisters when it stops. Including a project notifies ScriptFileHelper first and then rewrites
 * its natures, builders and classpath through MaintainEclipseProject. Excluding a project notifies
 * ScriptFileHelper and CompileJob. Projects that are already open at start are included later on
 * the UI thread. A CONFIG_UUID change re-includes every open EXAM project.
 */
package de.vw.exam.client.scripting.groovy.internal;

import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.jobs.CompileJob;
import de.vw.exam.client.utilities.util.project.IProjectLifecycleListener;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Maintain {@link IProject}s composed of Groovy sources.
 *
 */
public class GroovyProjectListener implements IProjectLifecycleListener, IPropertyChangeListener {
    /**
     * The singleton
     */
    private static GroovyProjectListener instance;

    /**
     * Lazy getter
     */
    public synchronized static GroovyProjectListener getInstance() {
        // The method is synchronized, so the supplier runs only while instance is null and at most
        // one listener is ever created.
        return Checks.nonNullElseGet(instance, () -> {
            instance = new GroovyProjectListener();

            return instance;
        });
    }

    /**
     * Callback from the plugin's start method
     */
    public static void pluginStarted() {
        GroovyProjectListener listener = getInstance();
        ProjectLifecycleNotifier.register(listener);
        ProjectLifecycleNotifier.addPropertyChangeListener(listener);

        // Include the EXAM projects which are already open
        Display.getDefault().asyncExec(() -> {
            // Holds the shared ProjectHelper.PROJECT_TOKEN lock for the whole loop. Because of
            // asyncExec, this runs after registration has finished, on the display thread.
            synchronized (ProjectHelper.PROJECT_TOKEN) {
                for (IProject project : ProjectHelperExam.getOpenEXAMProjects()) {
                    listener.includeProjectForGroovy(project);
                }
            }
        });
    }

    /**
     * Callback from the plugin's stop method
     * <p>
     * This calls
     * {@link ScriptFileHelper#projectClosed(IProject, boolean)}
     * with <code>shutdown=true</code>
     *
     * @see ScriptFileHelper#projectClosed(IProject, boolean)
     */
    public static void pluginStopped() {
        GroovyProjectListener listener = getInstance();
        // shutdown=true tells ScriptFileHelper that the whole plug-in is going away, not just one
        // project.
        for (IProject project : ProjectHelper.getOpenProjects("de.vw.exam.EXAMProjectNature")) {
            listener.excludeProjectForGroovy(project, true);
        }
        // Unregistered only after every project has been excluded, so no lifecycle event gets
        // through half-way through teardown.
        ProjectLifecycleNotifier.unregister(listener);
        ProjectLifecycleNotifier.removePropertyChangeListener(listener);
    }

    /**
     * Thou shalt not instantiate
     */
    private GroovyProjectListener() {
        // Nothing to do
    }

    /**
     * Include project for an ongoing Groovy session.
     */
    private void includeProjectForGroovy(IProject project) {
        // Script state is opened first; then the .project natures and builders are updated, and
        // only after that the classpath.
        ScriptFileHelper.projectOpened(project);
        MaintainEclipseProject.maintainProject(project);
        MaintainEclipseProject.maintainClasspath(project);
    }

    /**
     * Exclude project from an ongoing Groovy session.
     *
     * @param shutdown
     */
    private void excludeProjectForGroovy(IProject project, boolean shutdown) {
        ScriptFileHelper.projectClosed(project, shutdown);
        CompileJob.projectClosed(project);
    }

    /**
     * Projects without the EXAM nature are ignored here and in projectClosed.
     */
    @Override
    public void projectOpened(IProject project) {
        if (ProjectHelper.hasNature(project, "de.vw.exam.EXAMProjectNature")) {
            includeProjectForGroovy(project);
        }
    }

    @Override
    public void projectClosed(IProject project) {
        if (ProjectHelper.hasNature(project, "de.vw.exam.EXAMProjectNature")) {
            excludeProjectForGroovy(project, false);
        }
    }

    /**
     * Creation and deletion need no handling; the open and close events cover the Groovy state.
     */
    @Override
    public void projectCreated(IProject project) {
    }

    @Override
    public void projectDeleted(IProject project) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only this property matters. Each open EXAM project is closed with shutdown=false and
        // then opened again, so script state, natures and classpath are rebuilt for the new
        // configuration.
        if ("CONFIG_UUID".equals(event.getProperty())) {
            for (IProject project : ProjectHelper.getOpenProjects("de.vw.exam.EXAMProjectNature")) {
                excludeProjectForGroovy(project, false);
                includeProjectForGroovy(project);
            }
        }
    }
}
