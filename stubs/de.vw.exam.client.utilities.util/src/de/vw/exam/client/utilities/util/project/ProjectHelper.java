/* Stand-in for the host client's ProjectHelper: workspace projects and their temporary Groovy folders. */
package de.vw.exam.client.utilities.util.project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ILog;

public final class ProjectHelper {

    /** Held by whoever walks the open projects to change them. */
    public static final Object PROJECT_TOKEN = new Object();

    private static final String TMP = "tmp";

    private ProjectHelper() {
    }

    /** The open projects that have the nature, sorted by name. */
    public static List<IProject> getOpenProjects(String natureId) {
        List<IProject> result = new ArrayList<>();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            if (hasNature(project, natureId)) {
                result.add(project);
            }
        }
        return result;
    }

    public static boolean hasNature(IProject project, String natureId) {
        try {
            return project.isOpen() && project.hasNature(natureId);
        } catch (CoreException e) {
            return false;
        }
    }

    public static boolean isOpen(IProject project) {
        return project.isOpen();
    }

    public static IFolder getOrCreateTempGroovySrcFolder(IProject project) throws CoreException {
        return getOrCreate(project.getFolder(TMP).getFolder("groovysrc"));
    }

    public static IFolder getOrCreateTempGroovyBinFolder(IProject project) throws CoreException {
        return getOrCreate(project.getFolder(TMP).getFolder("groovybin"));
    }

    /** A folder that cleanTempFolder removed from the disk is first refreshed away, then made again. */
    private static IFolder getOrCreate(IFolder folder) throws CoreException {
        IPath location = folder.getLocation();
        if (location != null && !location.toFile().isDirectory()) {
            folder.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
        }
        if (!folder.exists()) {
            if (!folder.getParent().exists()) {
                ((IFolder) folder.getParent()).create(true, true, null);
            }
            folder.create(true, true, null);
        }
        return folder;
    }

    /**
     * Deletes the project's temporary Groovy folders on the disk. It works on files, not resources,
     * since it runs while a project closes or the platform stops; an open project is refreshed on
     * the next getOrCreate call.
     */
    public static void cleanTempFolder(IProject project, boolean shutdown) {
        IPath location = project.getLocation();
        if (location == null) {
            return;
        }
        for (String name : new String[] { "groovysrc", "groovybin" }) {
            Path dir = location.append(TMP).append(name).toPath();
            if (Files.isDirectory(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(path);
                    }
                } catch (IOException e) {
                    ILog.of(ProjectHelper.class).error("Cannot clean " + dir + (shutdown ? " at shutdown" : ""), e);
                }
            }
        }
    }
}
