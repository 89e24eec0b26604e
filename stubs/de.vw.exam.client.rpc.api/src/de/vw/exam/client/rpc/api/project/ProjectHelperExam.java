/* Stand-in for the host client's ProjectHelperExam: the workspace projects with the host's nature. */
package de.vw.exam.client.rpc.api.project;

import de.vw.exam.client.utilities.util.project.ProjectHelper;

import java.util.List;

import org.eclipse.core.resources.IProject;

public final class ProjectHelperExam {

    public static final String NATURE = "de.vw.exam.EXAMProjectNature";

    private ProjectHelperExam() {
    }

    public static List<IProject> getOpenEXAMProjects() {
        return ProjectHelper.getOpenProjects(NATURE);
    }

    /** The first open project with the host's nature, by name, or null. */
    public static IProject getDefaultEXAMProject() {
        List<IProject> projects = getOpenEXAMProjects();
        return projects.isEmpty() ? null : projects.get(0);
    }
}
