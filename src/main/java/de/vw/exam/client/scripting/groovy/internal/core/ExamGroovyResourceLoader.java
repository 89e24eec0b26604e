/*
 * Lets the Groovy class loader find script sources by resolving a requested name through
 * ScriptFileHelper to a workspace file and returning that file's location URL. It returns null
 * when no file matches.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import groovy.lang.GroovyResourceLoader;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;

public class ExamGroovyResourceLoader implements GroovyResourceLoader {
  @Override
  public URL loadGroovySource(String filename) throws MalformedURLException {
    IFile file = ScriptFileHelper.getIFileFromFullName(filename);
    if (file == null) {
      return null;
    }
    return file.getLocationURI().toURL();
  }
}
