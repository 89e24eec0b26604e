/*
 * Groovy compilation unit that can send errors to an ExamErrorCollector, which turns them into
 * workspace markers, and that accepts workspace files as sources. addSources wraps each file in a
 * SourceUnit and returns a map from each file to the unit actually registered. ExamGroovyCompiler
 * uses that map after compile to store each file's AST.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import groovy.lang.GroovyClassLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.SourceUnit;
import org.eclipse.core.resources.IFile;

public class ExamCompilationUnit extends CompilationUnit {

  private ErrorCollector ownErrorCollector;

  public ExamCompilationUnit(final CompilerConfiguration configuration, final GroovyClassLoader loader, boolean useOwnErrorCollector) {
    super(configuration, null, loader);
    // The own collector is always created because addSources attaches it to every SourceUnit, even
    // when the unit-wide collector stays the default one.
    ownErrorCollector = new ExamErrorCollector(configuration);
    if (useOwnErrorCollector) {
      this.errorCollector = ownErrorCollector;
    }
  }

  @Override
  public SourceUnit addSource(final SourceUnit source) {
    final String name = source.getName();
    // Sources are keyed by name. A second source with the same name gets the unit already
    // registered instead of replacing it.
    final SourceUnit other = this.sources.get(name);
    if (other != null) {
      return other;
    }
    return super.addSource(source);
  }

  public Map<IFile, SourceUnit> addSources(final Collection<IFile> files) {
    CompilerConfiguration config = getConfiguration();
    GroovyClassLoader cl = getClassLoader();
    Map<IFile, SourceUnit> sourceMap = new HashMap<>(files.size());
    for (IFile f : files) {
      try {
        URL url = f.getLocationURI().toURL();
        SourceUnit su = new SourceUnit(url, config, cl, ownErrorCollector);
        // The returned unit is stored rather than su, so duplicate files in the list map to the
        // one unit that actually gets compiled.
        su = addSource(su);
        sourceMap.put(f, su);
      } catch (MalformedURLException e) {
        throw new IllegalStateException("Cannot compile Groovy files", e);
      }
    }
    return sourceMap;
  }

}
