package de.vw.exam.client.scripting.groovy.internal.core;

import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.rpc.api.project.ProjectHelperExam;
import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.utilities.util.file.FileTools;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectHelper;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;
import de.vw.exam.shared.ws1.scripting.SGScriptTO;
import de.vw.exam.shared.ws1.types.NameTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.ast.ModuleNode;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the local temporary Groovy files of the default EXAM project in sync
 * with the scripts and caches their state.
 */
public class ScriptFileHelper {

    private ScriptFileHelper() {
        // avoid instantiation
    }

    /**
     * Keyed by fullname(), the display-text name. All five maps are cleared together in
     * projectClosed, so none of them outlives the project's temp folder.
     */
    private static final Map<String, IFile> FULLNAME2FILE = new ConcurrentHashMap<>(128);

    /**
     * Also the lock object in getIFiles. Collecting, downloading and reading ID2CTO run as one
     * unit for concurrent callers.
     */
    private static final Map<IFile, GSGroovyScriptCTO> FILE2CTO = new ConcurrentHashMap<>(128);

    /**
     * A missing entry counts as not compiled; isCompiled only answers true for an explicit TRUE.
     */
    private static final Map<IFile, Boolean> FILE2COMPILED = new ConcurrentHashMap<>(128);

    /**
     * Holds no null values; setModuleNode(file, null) removes the entry instead.
     */
    private static final Map<IFile, ModuleNode> MODULEMAP = new ConcurrentHashMap<>();

    /**
     * Keyed by script id. collectFileToDownload compares against this entry to decide whether a
     * script must be loaded again.
     */
    private static final Map<String, GSGroovyScriptCTO> ID2CTO = new ConcurrentHashMap<>(128);

    /**
     * Returns the fullname (<b>display text</b> in fact) of a
     * {@link GSGroovyScriptCTO}.<br>
     * The fullname consists of
     * <code><em>packageDisplayText</em>.<em>scriptName.displayText</em></code>.
     * 
     * @param cto
     * @return the fullname of a {@link GSGroovyScriptCTO}.
     */
    public static String fullname(GSGroovyScriptCTO cto) {
        // Example: package display text "lib.util" and name "Helper" give "lib.util.Helper".
        return new StringBuilder()
            .append(cto.getPackageFullname().getDisplayText())
            .append(".")
            .append(cto.getName().getDisplayText())
            .toString();
    }

    /**
     * Returns the relative filepath and filename from a {@link GSGroovyScriptCTO}.
     * The package will be repesented by directories and the filename is
     * <code><em>script.displayText</em></code> with the extension formatted from
     * <code><em>script.getFileType()</em></code>, if there is one.
     * 
     * @param cto the {@link GSGroovyScriptCTO} where the relative filepath and
     *         -filename will be generated
     * @return relative filepath and -filename from the {@link GSGroovyScriptCTO}.
     */
    private static String relativeFilePathName(GSGroovyScriptCTO cto) {
        StringBuilder sb = new StringBuilder(256);
        // create the relative filepath for the cto
        // (package parts will be directories)
        String prefix = "";
        // The separator is added before every part except the first. Parts ["lib", "util"], name
        // "Helper" and an extension ".groovy" give "lib/util/Helper.groovy". With no parts, prefix
        // stays "" and the file sits directly in the folder.
        for (NameTO nameTO : cto.getPackageFullname().getParts()) {
            sb.append(prefix).append(nameTO.getDisplayText());
            prefix = "/";
        }
        /* append the package/filename separator */ sb.append(prefix)
        /* append filename */ .append(cto.getName().getDisplayText());
        /* if exists, append the file extension */
        String type = cto.getFileType();
        String dotExt = FileTools.formatFileExtension(type, false);
        // No extension is appended when formatFileExtension yields an empty string.
        if (!dotExt.isEmpty())
            sb.append(dotExt);
        return sb.toString();
    }

    /**
     * This method creates the groovy temp folders for the associated EXAM project.
     * 
     * @param project the associated EXAM-Project
     * @see ProjectHelper#getOrCreateTempGroovySrcFolder(IProject)
     * @see ProjectHelper#getOrCreateTempGroovyBinFolder(IProject)
     */
    public static void projectOpened(IProject project) {
        try {
            ProjectHelper.getOrCreateTempGroovySrcFolder(project);
            ProjectHelper.getOrCreateTempGroovyBinFolder(project);
        } catch (CoreException e) {
            Log.logger(ScriptFileHelper.class).error("Cannot create working directory. " + e.getMessage(), e);
        }
    }

    /**
     * Clear all internal Maps and clean the temp folder of the project.
     * 
     * @param project the associated EXAM-Project
     * @param shutdown
     */
    public static void projectClosed(IProject project, boolean shutdown) {
        // After clearing, every ID2CTO lookup misses, so the next getIFiles downloads all scripts
        // again.
        FULLNAME2FILE.clear();
        FILE2CTO.clear();
        FILE2COMPILED.clear();
        MODULEMAP.clear();
        ID2CTO.clear();
        ProjectHelper.cleanTempFolder(project, shutdown);
    }

    /**
     * provide convenient access to the IFile - or null!
     * 
     * @param scriptTO  the script for which the file should be looked up
     * @param forceLoad - if <code>true</code> the script is always downloaded
     *            again to its local file
     * @return the local file for the <code>scriptTO</code>, or
     *         <code>null</code> - e.g. because there is no default EXAM project
     * @throws CoreException
     * @throws ExamException
     * @throws IOException
     */
    public static IFile getIFile(ScriptTO scriptTO, boolean forceLoad)
        throws CoreException, ExamException, IOException {
        // A null script returns null without asking the server.
        if (scriptTO != null) {
            List<ScriptTO> list = Collections.singletonList(scriptTO);
            List<IFile> files = getIFiles(list, forceLoad);
            if (!files.isEmpty()) {
                return files.get(0);
            }
        }
        return null;
    }

    /**
     * return <b>deterministically ordered</b> files in sync with current script
     * list. Only new or modified scripts are downloaded.
     * 
     * @param scriptTOs
     *            script list which should be used to create the local
     *            temporary files
     * @param forceLoad
     *            if <code>true</code> - the scripts will be downloaded again from
     *            the server - the local temporarily files will be replaced
     * @return the loaded, local temp files sorted alphabetically by their qualified
     *         names
     * @throws CoreException
     * @throws ExamException
     *             if there was any problem from the server
     * @throws IOException
     * @see #collectFileToDownload(List, ScriptTO, IFolder, boolean)
     */
    public static List<IFile> getIFiles(List<? extends ScriptTO> scriptTOs, boolean forceLoad)
        throws CoreException, ExamException, IOException {
        int size = scriptTOs.size();
        List<IFile> result = new ArrayList<>(size);
        IProject project = ProjectHelperExam.getDefaultEXAMProject();
        // With no default project or an empty list, the result is an empty list, never null, and
        // nothing is downloaded.
        if (project != null && size != 0) {
            IFolder groovyFolder = ProjectHelper.getOrCreateTempGroovySrcFolder(project);
            // (1) first collect all <ScriptTO>s to be downloaded or to be used as
            // <GSGroovyScriptCTO>
            List<ScriptTO> toDownload = new ArrayList<>(size);
            // remember the full names of scripts to sort later
            List<String> fullnames = new ArrayList<>(size);
            // Collecting, downloading and reading ID2CTO stay inside one lock, so another caller
            // cannot replace entries between these steps. The file lookup below runs outside the
            // lock.
            synchronized (FILE2CTO) {
                // collect all <ScriptTO>s to be downloaded
                for (ScriptTO script : scriptTOs) {
                    collectFileToDownload(toDownload, script, groovyFolder, forceLoad);
                }
                // download these scripts
                download(toDownload, groovyFolder);
                // all gathered scripts
                for (ScriptTO script : scriptTOs) {
                    // A script the server returned no CTO for is skipped, so the result can be
                    // shorter than the input.
                    GSGroovyScriptCTO knownScriptCTO = ID2CTO.get(script.getId());
                    if (knownScriptCTO == null)
                        continue;
                    // compute the fullname
                    String fullname = fullname(knownScriptCTO);
                    fullnames.add(fullname);
                }
            }
            // sort full names so files are returned in deterministic order
            Collections.sort(fullnames);
            // all full names are sorted, so get the files to full names
            for (String fullname : fullnames) {
                IFile file = getIFileFromFullName(fullname);
                if (file != null) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * Splits the given {@link ScriptTO}s, whether it should be downloaded as
     * {@link GSGroovyScriptCTO} or not.<br>
     * A given {@link GSGroovyScriptCTO} is written directly if it is not the known
     * one. Other scripts are added to <code>toDownload</code> if
     * <code>forceLoad==true</code>, if they are unknown or not a {@link SGScriptTO},
     * or if the known {@link GSGroovyScriptCTO} has a different
     * <i>lockVersion</i>.<br>
     * 
     * @param toDownload
     *            the list of {@link ScriptTO}s which should be loaded from server.
     * @param script
     *            is an instance of {@link GSGroovyScriptCTO} or of
     *            {@link SGScriptTO}
     * @param groovyFolder
     *            the local srcFolder of the temp groovy folder
     * @param forceLoad
     *            if <code>true</code> - the script will always be added to
     *            <i>toDownload</i>
     * @throws IOException
     * @see #download(List, IFolder)
     */
    private static void collectFileToDownload(List<ScriptTO> toDownload, ScriptTO script,
        IFolder groovyFolder, boolean forceLoad) throws IOException {
        // With forceLoad even a GSGroovyScriptCTO is loaded from the server instead of being
        // written directly.
        if (forceLoad) {
            toDownload.add(script);
            return;
        }
        GSGroovyScriptCTO knownScriptCTO = ID2CTO.get(script.getId());
        if (script instanceof GSGroovyScriptCTO) {
            // Identity, not equality: another instance with the same id is rewritten even if its
            // body is unchanged.
            if (knownScriptCTO != script) {
                replaceFile((GSGroovyScriptCTO) script, groovyFolder);
            }
        } else if (knownScriptCTO == null || !(script instanceof SGScriptTO)) {
            toDownload.add(script);
        } else {
            // Any difference, older or newer, triggers a reload.
            if (knownScriptCTO.getLockVersion() != ((SGScriptTO) script).getLockVersion2()) {
                toDownload.add(script);
            }
        }
    }

    /**
     * Load the scripts as {@link GSGroovyScriptCTO}s from the server and
     * store these in the client's temporarily Groovy folder.<br>
     * The old file with the same name will be overwritten.<br>
     * After storing into the file-system, replace the files and their related
     * {@link GSGroovyScriptCTO}s in the internal Maps with this newly downloaded
     * one.<br>
     * 
     * @param scriptsToDownload
     *            the list of {@link ScriptTO}s which should be loaded from server
     * @param groovyFolder
     *            the local srcFolder of the temp groovy folder
     * @throws ExamException
     *             if there was any problem from the server
     * @throws IOException
     * @see #replaceFile(GSGroovyScriptCTO, IFolder)
     */
    private static void download(List<ScriptTO> scriptsToDownload, IFolder groovyFolder)
        throws ExamException, IOException {
        // Avoids a server round trip when everything is up to date.
        if (scriptsToDownload.isEmpty()) {
            return;
        }
        List<GSGroovyScriptCTO> scriptCTOs = ExamServerRepo.INSTANCE.srv().groovy().load(scriptsToDownload);
        // Each returned CTO is written to the path derived from its own package and name, whatever
        // the request order.
        for (GSGroovyScriptCTO scriptCTO : scriptCTOs) {
            replaceFile(scriptCTO, groovyFolder);
        }
    }

    /**
     * Replace the {@link GSGroovyScriptCTO} content into the related local Groovy
     * file system directory.
     * 
     * @param scriptCTO     the {@link GSGroovyScriptCTO} which will be stored in the
     *               related temp file
     * @param groovyFolder the local srcFolder of the temp groovy folder
     * @throws IOException
     * @see #writeContentsToFile(GSGroovyScriptCTO, IFile)
     * @see #replaceInMaps(GSGroovyScriptCTO, IFile, IFolder)
     */
    private static void replaceFile(GSGroovyScriptCTO scriptCTO, IFolder groovyFolder) throws IOException {
        String relativeFilePathName = relativeFilePathName(scriptCTO);
        IFile file = groovyFolder.getFile(relativeFilePathName);
        // The file is written before the maps are updated. A failed write leaves the maps
        // unchanged.
        writeContentsToFile(scriptCTO, file);
        replaceInMaps(scriptCTO, file, groovyFolder);
    }

    /**
     * Replace the script in the {@link #FULLNAME2FILE ScriptName2File},
     * {@link #FILE2CTO File2ScriptCTO} and {@link #ID2CTO ID2ScriptCTO} Maps and set
     * it to <i>compiled==false</i> in the {@link #FILE2COMPILED} Map, so the file
     * will be recompiled next time.
     * 
     * @param cto
     * @param knownFile may be <code>null</code>
     * @param groovyFolder the local srcFolder of the temp groovy folder
     */
    private static void replaceInMaps(GSGroovyScriptCTO cto, IFile knownFile, IFolder groovyFolder) {
        IFile file = knownFile;
        // Same path as replaceFile computes, so both callers end up with the same IFile.
        if (file == null) {
            String relativeFilePathName = relativeFilePathName(cto);
            file = groovyFolder.getFile(relativeFilePathName);
        }
        String fullName = fullname(cto);
        ID2CTO.put(cto.getId(), cto);
        FULLNAME2FILE.put(fullName, file);
        FILE2CTO.put(file, cto);
        // Forces isCompiled to false until setCompiled(file, true) is called after the next
        // compile.
        setCompiled(file, false);
    }

    /**
     * Write the new GSGroovyScriptCTO-content into the local client file system.
     * 
     * @param script
     *            the updated GSGroovyScriptCTO
     * @throws IOException
     */
    private static void writeContentsToFile(GSGroovyScriptCTO script, IFile file) throws IOException {
        // try-with-resources
        try (InputStream is = new ByteArrayInputStream(script.getBody().getBytes(ExamGroovy.SOURCE_CHARSET))) {
            // IResource.FORCE also writes when the workspace is out of sync with the disk.
            if (!file.exists()) {
                // make sure parent-sub folder(s) are available
                createParentFolder(file.getParent());
                file.create(is, IResource.FORCE, null);
            } else {
                file.setContents(is, IResource.FORCE, null);
            }
        } catch (CoreException e) {
            // Rethrown, so the caller does not register the new version in the maps.
            throw new IOException("Cannot write " + file, e);
        }
    }

    /**
     * make sure a/b/c folders are available
     * 
     * @param container
     * @throws CoreException
     */
    private static void createParentFolder(IContainer container) throws CoreException {
        // only folders which do not exist yet are created
        if (container instanceof IFolder && !container.exists()) {
            // parent's parent recursively
            createParentFolder(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /**
     * @param fullName unique via the filesystem restrictions
     * @return local file in temp project or <b>null</b> if no script was found to
     *         the corresponding full name.
     */
    public static IFile getIFileFromFullName(String fullName) {
        return FULLNAME2FILE.get(fullName);
    }

    /**
     * @param file
     * @return the corresponding ScriptCTO or <b>null</b> if none is known for the
     *         {@link IFile}
     */
    public static GSGroovyScriptCTO getScriptCTOForFile(IFile file) {
        return FILE2CTO.get(file);
    }

    public static boolean isCompiled(IFile file) {
        // False for a null or deleted file, or one never marked compiled.
        return file != null && file.exists() && Boolean.TRUE.equals(FILE2COMPILED.get(file));
    }

    public static ModuleNode getModuleNode(IFile file) {
        return MODULEMAP.get(file);
    }

    public static void setModuleNode(IFile file, ModuleNode moduleNode) {
        // ConcurrentHashMap rejects null values, so null means remove.
        if (moduleNode == null) {
            MODULEMAP.remove(file);
        } else {
            MODULEMAP.put(file, moduleNode);
        }
    }

    public static void setCompiled(IFile file, boolean compiled) {
        // ConcurrentHashMap rejects null keys, so a null file throws NullPointerException.
        FILE2COMPILED.put(file, compiled);
    }

}
