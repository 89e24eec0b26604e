/*
 * Error collector that turns each reported compiler message into an error marker on the workspace
 * file it belongs to, instead of storing it. addErrorAndContinue works out the message text, the
 * file name and, for syntax errors, a position, depending on the message kind. The file name is
 * then resolved to a workspace IFile, offsets are computed, and an AddErrorMarkerTask runs on the
 * workspace. A message whose file cannot be resolved is only logged. A CoreException raised while
 * creating a marker is logged, not rethrown, so the compiler can go on.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.common.util.StringUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.codehaus.groovy.antlr.AntlrParserPlugin;
import org.codehaus.groovy.antlr.LocationSupport;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.ParserPlugin;
import org.codehaus.groovy.control.ProcessingUnit;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.messages.ExceptionMessage;
import org.codehaus.groovy.control.messages.LocatedMessage;
import org.codehaus.groovy.control.messages.Message;
import org.codehaus.groovy.control.messages.SimpleMessage;
import org.codehaus.groovy.control.messages.SyntaxErrorMessage;
import org.codehaus.groovy.syntax.PreciseSyntaxException;
import org.codehaus.groovy.syntax.SyntaxException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.groovy.core.util.ReflectionUtils;

public class ExamErrorCollector extends ErrorCollector {

  private static final long serialVersionUID = 4943567380050588551L;

  public ExamErrorCollector(final CompilerConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void addErrorAndContinue(final Message message) {
    try {
      addErrorAndContinueImpl(message);
    } catch (final CoreException e) {
      Log.logger(this).error("Processing Error: " + e.getMessage(), e);
    }
  }

  @SuppressWarnings("restriction")
  private void addErrorAndContinueImpl(final Message message) throws CoreException {
    SyntaxException syntaxError = null;
    String fileName = null;
    LocationSupport locations = null;

    String msg;
    if (message instanceof SimpleMessage && !(message instanceof LocatedMessage)) {
      final SimpleMessage simpleMessage = (SimpleMessage) message;
      msg = SimpleMessageAccessor.getMessage(simpleMessage);
      ProcessingUnit owner = SimpleMessageAccessor.getOwner(simpleMessage);
      if (owner instanceof CompilationUnit) {
        CompilationUnit cu = (CompilationUnit) owner;

        // A file name is taken only when the unit holds exactly one source. With several sources
        // it is ambiguous, so su is reset to null.
        Iterator<SourceUnit> it = cu.iterator();
        SourceUnit su = it.hasNext() ? it.next() : null;
        if (it.hasNext()) {
          su = null;
        }
        if (su != null) {
          fileName = su.getName();
        }
      } else if (owner instanceof SourceUnit) {
        fileName = ((SourceUnit) owner).getName();
      }
      if (fileName == null) {
        // Fallback that parses the file name from the compiler's class mismatch text. For
        // 'Compilation incomplete: expected to find the class a.B in /p/B.groovy, but the file
        // contains the classes: C' the result is '/p/B.groovy', because start + 4 skips ' in '.
        int start = msg.indexOf("Compilation incomplete: expected to find the class ");
        start = start < 0 ? -1 : msg.indexOf(" in ", start);
        int end = msg.indexOf(", but the file contains the classes:");
        if (start >= 0 && end >= 0) {
          // extract the classfile name
          fileName = msg.substring(start + 4, end);
        }
      }
    } else if (message instanceof SyntaxErrorMessage) {
      final SyntaxErrorMessage syntaxErrorMessage = (SyntaxErrorMessage) message;
      SourceUnit unit = SimpleMessageAccessor.getSource(syntaxErrorMessage);
      fileName = unit.getName();
      syntaxError = SimpleMessageAccessor.getCause(syntaxErrorMessage);

      // The parser plugin and its line/column location table are read from private fields by
      // reflection. locations stays null when the unit has no parser plugin.
      ParserPlugin parserPlugin = ReflectionUtils
          .getPrivateField(SourceUnit.class, "parserPlugin", unit); //$NON-NLS-1$
      if (parserPlugin != null) {
        locations = ReflectionUtils.getPrivateField(
            AntlrParserPlugin.class, "locations", parserPlugin); //$NON-NLS-1$
      }

      msg = StringUtil.nonNull(syntaxError.getOriginalMessage());
    } else if (message instanceof ExceptionMessage) {
      final ExceptionMessage exceptionMessage = (ExceptionMessage) message;
      ProcessingUnit unit = SimpleMessageAccessor.getOwner(exceptionMessage);
      Exception exception = SimpleMessageAccessor.getCause(exceptionMessage);
      String exMsg = exception.getMessage();

      if (unit instanceof SourceUnit) {
        fileName = ((SourceUnit) unit).getName();
      }
      // Produces 'General error during <phase>: <text>', using the exception's toString when it
      // has no message.
      msg = "General error during " + unit.getPhaseDescription() + ": " //$NON-NLS-1$ //$NON-NLS-2$
          + (exMsg != null ? exMsg : exception.toString());
    } else {
      // Any other message kind is rendered through its own write method.
      final StringWriter sw = new StringWriter(100);
      message.write(new PrintWriter(sw));
      msg = sw.toString();
    }

    IFile file = getFileFromFileName(fileName);
    if (file == null) {
      Log.logger(this).error("Unknown compilation error: " + msg); //$NON-NLS-1$
      return;
    }

    // default values if there is no syntaxError or something missing
    int startLine = 0;
    int startOffset = 0;
    int endOffset = 0;

    // A PreciseSyntaxException already carries character offsets. Other syntax errors have only a
    // line and column, which are converted through the parser's location table when one was found.
    if (syntaxError instanceof PreciseSyntaxException) {
      // it has all the information
      PreciseSyntaxException precise = (PreciseSyntaxException) syntaxError;
      startLine = syntaxError.getStartLine();
      startOffset = precise.getStartOffset();
      endOffset = precise.getEndOffset();

    } else if (syntaxError != null && locations != null) {
      // convert line/column positions to offsets
      startLine = syntaxError.getStartLine();
      int startColumn = syntaxError.getStartColumn();
      int endLine = syntaxError.getEndLine();
      int endColumn = syntaxError.getEndColumn();
      startOffset = locations.findOffset(startLine, startColumn);
      endOffset = locations.findOffset(endLine, endColumn);
    }

    final ErrorMarkerBuilder data = new ErrorMarkerBuilder(msg, startLine, startOffset, endOffset, null);

    final IWorkspace workspace = ResourcesPlugin.getWorkspace();
    final AddErrorMarkerTask task = new AddErrorMarkerTask(file, ScriptFileHelper.getScriptCTOForFile(file), data);
    // Runs the marker task as a workspace operation with no progress monitor.
    workspace.run(task, null);

  }

  /**
   * Accepts either a file URI string or a plain path. A file: string that fails to parse as a URI
   * is treated as a path instead. When several workspace files share the location the first one is
   * used, and when none does the result is null.
   */
  private static IFile getFileFromFileName(String fileName) {
    if (fileName == null) {
      return null;
    }
    final IWorkspace workspace = ResourcesPlugin.getWorkspace();

    URI uri = null;
    if (fileName.startsWith("file:/")) { //$NON-NLS-1$
      try {
        uri = new URI(fileName);
      } catch (URISyntaxException e) {
        e.getClass(); // dummy
      }
    }
    if (uri == null) {
      final File file = new File(fileName);
      uri = file.toURI();
    }

    final IFile[] files = workspace.getRoot().findFilesForLocationURI(uri);
    if (files.length == 0) {
      return null;
    }
    return files[0];
  }

}
