/*
 * Rewrites an EXAM project's Eclipse metadata so Groovy-Eclipse can build it. maintainProject puts
 * the Java and Groovy natures directly in front of the EXAM nature and strips the Java builder
 * from the build spec. maintainClasspath drops a source entry for the project root and ensures the
 * JRE, Groovy and EXAM Groovy containers. It also moves the output to tmp/groovybin, with
 * tmp/groovysrc as a source folder. Repeated calls give the same result, since natures are removed
 * before they are re-inserted and classpath entries are only added when absent. Both methods log a
 * CoreException through ExamGroovyPlugin instead of throwing it.
 */
package de.vw.exam.client.scripting.groovy.internal;

import de.vw.exam.client.scripting.groovy.ExamGroovyClasspath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.codehaus.groovy.eclipse.core.builder.GroovyClasspathContainer;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Maintain {@link IProject}s ...
 */
public class MaintainEclipseProject {
    /**
     * We need this also as Eclipse nature, for Groovy-Eclipse
     */
    public static final String GROOVY_NATURE = "org.eclipse.jdt.groovy.core.groovyNature";
    /**
     * We don't only need Groovy but also Java - Groovy is a superset of Java
     */
    public static final String JAVA_NATURE = "org.eclipse.jdt.core.javanature";

    /**
     * Thou shalt not instantiate
     */
    private MaintainEclipseProject() {
        // no interest at all
    }

    /**
     * Maintain a project's .project file and natures.
     * <p>
     * Adds the Java and Groovy natures in front of the EXAM nature and removes
     * the Java builder.
     */
    public static void maintainProject(IProject project) {
        try {
            IProjectDescription description = project.getDescription();
            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and rejects add and remove.
            List<String> natures = new ArrayList<>(Arrays.asList(description.getNatureIds()));
            // Removing both natures first keeps repeated calls from duplicating them and always
            // places them at the same spot.
            natures.remove(GROOVY_NATURE);
            natures.remove(JAVA_NATURE);
            // Example: [A, EXAM, groovy] becomes [A, EXAM], so examIndex is 1; Groovy is inserted
            // at 1, then Java at 1, giving [A, Java, Groovy, EXAM].
            int examIndex = natures.indexOf("de.vw.exam.EXAMProjectNature");
            // add Java before Groovy
            natures.add(examIndex, GROOVY_NATURE);
            natures.add(examIndex, JAVA_NATURE);
            String[] newNatures = natures.toArray(new String[natures.size()]);
            description.setNatureIds(newNatures);

            project.setDescription(description, null);

            // The description is read again so that builders added while the new natures were
            // configured are present before the Java builder is stripped.
            description = project.getDescription();

            List<ICommand> buildSpec = new ArrayList<>(Arrays.asList(description.getBuildSpec()));
            // An explicit iterator allows removal during the loop and removes every command with
            // the Java builder ID, not just the first.
            Iterator<ICommand> it = buildSpec.iterator();
            while (it.hasNext()) {
                if (JavaCore.BUILDER_ID.equals(it.next().getBuilderName())) {
                    it.remove();
                }
            }
            ICommand[] newbuildSpec = buildSpec.toArray(new ICommand[buildSpec.size()]);
            description.setBuildSpec(newbuildSpec);

            project.setDescription(description, null);

        } catch (CoreException e) {
            ExamGroovyPlugin.logError("Maintaining .project", e);
        }
    }

    /**
     * Maintain a project's classpath.
     *
     * @param project
     */
    public static void maintainClasspath(IProject project) {
        try {
            IJavaProject javaProject = JavaCore.create(project);

            // The raw classpath is copied into a mutable list so entries can be removed and
            // appended before writing it back in one call.
            List<IClasspathEntry> list = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));

            IClasspathEntry src = JavaCore.newSourceEntry(project.getFullPath());
            // Removes an entry equal to a source entry for the whole project folder, so the
            // project root is not compiled as source.
            removeIfExists(list, src);

            // The JRE container is not exported, while the Groovy and EXAM Groovy containers are
            // created as exported.
            IClasspathEntry jre = JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER), false);
            addIfNotExists(list, jre);
            IClasspathEntry gce = JavaCore.newContainerEntry(GroovyClasspathContainer.CONTAINER_ID, true);
            addIfNotExists(list, gce);
            IClasspathEntry ece = JavaCore.newContainerEntry(ExamGroovyClasspath.CONTAINER_ID, true);
            addIfNotExists(list, ece);

            //
            // Move the output location to tmp/groovybin and add
            // tmp/groovysrc as an extra source folder.
            //

            IPath tmpPath = javaProject.getPath().append("tmp");
            IPath outputPath = tmpPath.append("groovybin");
            // The same outputPath is passed again to setRawClasspath below, so both calls agree on
            // the output folder.
            javaProject.setOutputLocation(outputPath, null);

            IPath sourcePath = tmpPath.append("groovysrc");
            // No exclusion patterns and no specific output, so sources here compile into the
            // project output, tmp/groovybin.
            IClasspathEntry sce = JavaCore.newSourceEntry(sourcePath, null, null);
            addIfNotExists(list, sce);

            IClasspathEntry[] newEntries = list.toArray(new IClasspathEntry[list.size()]);
            javaProject.setRawClasspath(newEntries, outputPath, null);
        } catch (CoreException e) {
            ExamGroovyPlugin.logError("Maintaining .classpath", e);
        }
    }

    private static void removeIfExists(List<IClasspathEntry> list, IClasspathEntry cpe) {
        // List.remove matches by equals and removes only the first equal entry; if there is none,
        // the list is unchanged.
        list.remove(cpe);
    }

    /**
     * Helper to avoid duplicate classpath entries
     */
    private static void addIfNotExists(List<IClasspathEntry> list, IClasspathEntry cpe) {
        // Matching uses equals, so an entry with the same kind and path but different attributes
        // or export flag still counts as different.
        for (IClasspathEntry icpe : list) {
            if (icpe.equals(cpe)) {
                return;
            }
        }

        list.add(cpe);
    }
}
