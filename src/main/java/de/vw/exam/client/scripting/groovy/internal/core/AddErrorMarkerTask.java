/*
 * Attaches one error marker to a workspace file as a workspace operation. The constructor takes
 * the file, an optional script descriptor and an ErrorMarkerBuilder. run reads the message, line,
 * offsets and stack trace from the builder and passes them to addErrorMarker, which creates the
 * marker and sets all of its attributes in one setAttributes call.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.annotation.Checks;

public class AddErrorMarkerTask implements IWorkspaceRunnable {

  private final IFile file;
  private final GSGroovyScriptCTO script;
  private final ErrorMarkerBuilder data;

  public AddErrorMarkerTask(IFile file, GSGroovyScriptCTO script, ErrorMarkerBuilder data) {
    this.file = file;
    this.script = script;
    this.data = data;
  }

  @Override
  public void run(IProgressMonitor monitor) throws CoreException {

    String message = data.getMessage();
    int line = data.getStartLine();
    String stackTrace = data.getStackTrace();
    int startChar = data.getStartOffset();
    int endChar = data.getEndOffset();
    addErrorMarker(startChar, endChar, line, message, stackTrace);
  }

  private void addErrorMarker(int startChar, int endChar, int line, String message, String stackTrace) throws CoreException {

    IMarker marker = file.createMarker(ExamGroovy.MARKER_ID);

    Map<String, Object> map = new HashMap<>();
    map.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    map.put(IMarker.LINE_NUMBER, line);
    map.put(IMarker.MESSAGE, message);
    map.put(IMarker.CHAR_START, startChar);
    map.put(IMarker.CHAR_END, endChar);

    // The stack trace attribute is written only when the builder captured a Throwable.
    // ExamErrorCollector always passes null as origin, so its markers carry none.
    if (stackTrace != null) {
      map.put(ExamGroovy.STACK_TRACE, stackTrace);
    }

    // The project name falls back to an empty string, so this attribute is never null.
    map.put(ExamGroovy.PROJECT, Checks.nonNullElse(file.getProject().getName(), ""));

    // Script name and id are added only when a script descriptor was found for the file. The full
    // name is the helper's name plus a dot and the file type.
    if (script != null) {
      String fullname = ScriptFileHelper.fullname(script) + "." + script.getFileType(); //$NON-NLS-1$
      map.put(ExamGroovy.SCRIPT_FULL_NAME, fullname);
      map.put(ExamGroovy.SCRIPT_ID, script.getId());
    }

    marker.setAttributes(map);

  }

}
