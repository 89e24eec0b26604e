/*
 * Stand-in for the host client's start of its plug-ins: once the workbench is up it makes the
 * default project, with the host's nature, when the workspace has none, starts the Groovy plug-in
 * and shows the modeler perspective.
 */
package de.vw.exam.client.common.host;

import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.utilities.util.rcp.RCPTools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class HostStartup implements IStartup {

    public static final String DEFAULT_PROJECT = "EXAM";
    public static final String PERSPECTIVE = "perspective.modeler.nonRestricted";

    @Override
    public void earlyStartup() {
        try {
            if (ProjectHelperExam.getDefaultEXAMProject() == null) {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProject project = workspace.getRoot().getProject(DEFAULT_PROJECT);
                if (!project.exists()) {
                    IProjectDescription description = workspace.newProjectDescription(DEFAULT_PROJECT);
                    description.setNatureIds(new String[] { ProjectHelperExam.NATURE });
                    project.create(description, null);
                }
                project.open(null);
            }
            Platform.getBundle("de.vw.exam.client.scripting.groovy").start(Bundle.START_TRANSIENT);
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> RCPTools.showPerspective(PERSPECTIVE));
        } catch (CoreException | BundleException e) {
            ILog.of(HostStartup.class).error("Cannot start the Groovy plug-in", e);
        }
    }
}
