/*
 * Compiles Groovy script files of a workspace project and records each file's resulting ModuleNode
 * in ScriptFileHelper. compile builds one compilation unit for a batch of files, writes the
 * generated classes itself and stores each file's AST. compileGroovyFile clears a file's markers,
 * compiles its content from a stream and stores the first module. Both build their
 * CompilerConfiguration from the file's project: source charset, bytecode target 1.8, the
 * temporary Groovy bin folder as target directory, and the project's resolved library entries as
 * classpath.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.client.utilities.util.project.ProjectHelper;

import groovy.lang.GroovyClassLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.ast.CompileUnit;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.tools.GroovyClass;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.annotation.Checks;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaProject;

/**
 * Helper class for compiling the Groovy files.
 */
public class ExamGroovyCompiler {

  private ExamGroovyCompiler() {
    // don't instantiate
  }

  public static void compile(List<IFile> files, GroovyClassLoader classLoader, IProgressMonitor monitor) {
    SubMonitor subMonitor = SubMonitor.convert(monitor);
    int size = files.size();
    // A cancelled monitor or an empty list returns before any work, which also keeps files.get(0)
    // from failing.
    if (subMonitor.isCanceled() || size == 0) {
      return;
    }
    subMonitor.beginTask("Compiling files...", size); //$NON-NLS-1$
    SubMonitor taskMonitor = subMonitor.newChild(size);
    taskMonitor.beginTask("Compiling files...", SubMonitor.UNKNOWN); //$NON-NLS-1$
    try {
      IFile firstFile = files.get(0);
      // The whole batch is compiled with the first file's project settings and output folder.
      CompilerConfiguration config = getCompilerConfig(firstFile);

      // With more than one file the unit-wide collector is also replaced by ExamErrorCollector.
      // With one file only the source units use it.
      boolean useOwnErrorCollector = size > 1;
      final ExamCompilationUnit cu = new ExamCompilationUnit(config, classLoader, useOwnErrorCollector);
      // The Groovy-Eclipse compiler leaves writing class files to its IDE, so they are written here.
      cu.addPhaseOperation(groovyClass -> writeClass(config, groovyClass));
      Map<IFile, SourceUnit> sources = cu.addSources(files);
      cu.compile();

      // After compile, each file's SourceUnit holds its AST. Files sharing a name share one unit
      // and so one AST.
      for (Map.Entry<IFile, SourceUnit> entry : sources.entrySet()) {
        IFile file = entry.getKey();
        SourceUnit su = entry.getValue();
        ScriptFileHelper.setModuleNode(file, su.getAST());
      }

    } catch (CoreException e) {
      // A configuration failure is rethrown unchecked, and taskMonitor.done is then skipped.
      throw new IllegalStateException("Cannot compile Groovy files", e);
    }
    taskMonitor.done();
  }

  /**
   * Compiles the groovy file and creates a {@link ModuleNode} in the
   * {@link ScriptFileHelper}.
   * 
   * @param file
   *          Groovy file to compile
   */
  public static void compileGroovyFile(final IFile file, final InputStream input) {
    try {
      // Old markers are removed first, so only errors from this compile remain.
      deleteErrorMarkers(file);

      final IPath location = file.getLocation();
      // A file with no local location cannot be named for the compiler, so nothing is compiled and
      // its stored ModuleNode is left unchanged.
      if (location == null) {
        return;
      }
      String sourceCode = readSourceCode(input);
      String fullFileName = location.toOSString();

      // the source is compiled from the given stream content, named after the file location
      CompilerConfiguration config = getCompilerConfig(file);
      // The source is compiled from the given stream content and named after the file location, so
      // markers resolve back to this file.
      // The class loader is closed after the compile, releasing its classpath handles.
      try (GroovyClassLoader classLoader = getGroovyClassLoader(file)) {
        CompilationUnit cu = new ExamCompilationUnit(config, classLoader, true);

        cu.addSource(fullFileName, sourceCode);
        cu.compile();
        final CompileUnit compileUnit = cu.getAST();
        List<ModuleNode> modules = compileUnit.getModules();
        // Stores null when the compile produced no module.
        ModuleNode moduleNode = modules.isEmpty() ? null : modules.get(0);
        ScriptFileHelper.setModuleNode(file, moduleNode);
      }

    } catch (CoreException | IOException e) {
      Log.logger(ExamGroovyCompiler.class).error("Error when compiling: " + e.getMessage(), e);
    }
  }

  private static void writeClass(final CompilerConfiguration config, final GroovyClass groovyClass) {
    // A class name maps to a path under the target directory, for example a.b.C becomes
    // a/b/C.class. Missing parent directories are created before writing.
    final Path file = config.getTargetDirectory().toPath().resolve(groovyClass.getName().replace('.', '/') + ".class");
    try {
      Files.createDirectories(file.getParent());
      Files.write(file, groovyClass.getBytes());
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write " + file, e);
    }
  }

  public static GroovyClassLoader getGroovyClassLoader(final IFile file) throws CoreException {
    // The parent is the plugin's class loader. The output folder is added to the classpath so
    // classes already compiled there can be loaded, and ExamGroovyResourceLoader resolves source
    // names to workspace files.
    ClassLoader parentClassLoader = ExamGroovyPlugin.getDefault().getClass().getClassLoader();
    CompilerConfiguration config = getCompilerConfig(file);
    String outputPath = config.getTargetDirectory().getAbsolutePath() + "/";

    final GroovyClassLoader groovyClassLoader = new GroovyClassLoader(parentClassLoader, config);
    groovyClassLoader.addClasspath(outputPath);
    groovyClassLoader.setResourceLoader(new ExamGroovyResourceLoader());
    return groovyClassLoader;
  }

  private static CompilerConfiguration getCompilerConfig(final IFile file) throws CoreException {
    String outputPath = getOutputPath(file);

    final CompilerConfiguration config = new CompilerConfiguration();
    config.setSourceEncoding(ExamGroovy.SOURCE_CHARSET.name());
    config.setTargetBytecode("1.8");
    config.setTargetDirectory(outputPath);

    IProject project = Checks.requireNonNull(file.getProject(), "IFile has no project");
    JavaProject javaProject = (JavaProject) JavaCore.create(project);
    IClasspathEntry[] javaResolvedClassPath = javaProject.getResolvedClasspath();
    List<String> classpath = config.getClasspath();
    for (IClasspathEntry cpEntry : javaResolvedClassPath) {
      // Only library entries are put on the compiler classpath. Entries of every other kind are
      // skipped.
      if (cpEntry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
        IPath path = cpEntry.getPath();
        classpath.add(path.toOSString());
      }
    }

    return config;
  }

  public static String getOutputPath(final IFile file) throws CoreException {
    IProject project = Checks.requireNonNull(file.getProject(), "IFile has no project");
    // Resolves the project's temporary Groovy bin folder, creating it if needed, to a file system
    // path. A missing project or folder location fails in requireNonNull.
    IFolder binFolder = ProjectHelper.getOrCreateTempGroovyBinFolder(project);
    IPath location = Checks.requireNonNull(binFolder.getLocation(), "Folder has no location");
    return location.toOSString();
  }

  private static String readSourceCode(InputStream inputStream) throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ExamGroovy.SOURCE_CHARSET))) {
      // Reads in blocks of 64K chars until end of stream. Closing the reader also closes the given
      // input stream.
      StringBuilder sb = new StringBuilder(64 * 1024);
      char[] charBlock = new char[64 * 1024];
      int len = reader.read(charBlock);
      while (len != -1) {
        sb.append(charBlock, 0, len);
        len = reader.read(charBlock);
      }
      return sb.toString();
    }
  }

  public static void deleteErrorMarkers(IFile file){
    try {
      // A file that does not exist has no markers to remove. Failures are logged, not thrown, so
      // compileGroovyFile carries on.
      if(!file.exists()){
        return;
      }
      file.deleteMarkers(ExamGroovy.MARKER_ID, false, IResource.DEPTH_INFINITE);
    } catch (CoreException e) {
      Log.logger(ExamGroovyCompiler.class).error("Error deleting error markers", e);
    }
  }

}
