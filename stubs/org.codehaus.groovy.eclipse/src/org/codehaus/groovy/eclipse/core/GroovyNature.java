/* Stand-in for Groovy-Eclipse's Groovy project nature: MaintainEclipseProject sets it, and projects only take known natures. */
package org.codehaus.groovy.eclipse.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class GroovyNature implements IProjectNature {

    private IProject project;

    @Override
    public void configure() {
        // the plug-in compiles the scripts itself, so no builder is added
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
