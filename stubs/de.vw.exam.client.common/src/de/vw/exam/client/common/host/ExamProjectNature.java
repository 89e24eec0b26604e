/* Stand-in for the host client's project nature de.vw.exam.EXAMProjectNature: it marks the host's projects. */
package de.vw.exam.client.common.host;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class ExamProjectNature implements IProjectNature {

    private IProject project;

    @Override
    public void configure() {
        // the host's projects need no builder
    }

    @Override
    public void deconfigure() {
        // nothing was configured
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }
}
