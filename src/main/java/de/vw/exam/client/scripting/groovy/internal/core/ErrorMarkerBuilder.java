/*
 * Immutable holder for one error marker's message, line and character range, read by
 * AddErrorMarkerTask. A Throwable passed to the constructor is printed into stack trace text right
 * away, and only that text is kept.
 */
package de.vw.exam.client.scripting.groovy.internal.core;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorMarkerBuilder {

  private final String message;
  private final int startLine;
  private final int startOffset;
  private final int endOffset;
  private final String stackTrace;

  public ErrorMarkerBuilder(String message
      , int startLine
      , int startOffset
      , int endOffset
      , Throwable origin) {

    this.message = message;
    this.startLine = startLine;
    this.startOffset = startOffset;
    this.endOffset = endOffset;

    // Stays null when no origin is given, which tells AddErrorMarkerTask to skip the stack trace
    // attribute.
    String t = null;
    if (origin != null) {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      origin.printStackTrace(pw);
      t = sw.toString();
    }
    this.stackTrace = t;
  }

  public String getMessage() {
    return message;
  }

  public int getStartLine() {
    return startLine;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public String getStackTrace() {
    return stackTrace;
  }

}
