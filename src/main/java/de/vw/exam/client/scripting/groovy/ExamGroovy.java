/*
 * Declares constants shared by the Groovy scripting code: UTF-8 as the charset for script sources,
 * and string identifiers for a failure marker type and for project, script name, script ID and
 * stack-trace values.
 */
package de.vw.exam.client.scripting.groovy;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * All relevant names and IDs as exposed to various places
 */
public interface ExamGroovy {
    public static final Charset SOURCE_CHARSET = StandardCharsets.UTF_8;

    public static final String MARKER_ID = "de.vw.exam.client.scripting.groovy.groovyFailure";

    public static final String PROJECT = "exam.groovy.project";
    public static final String SCRIPT_FULL_NAME = "exam.groovy.scriptName";
    public static final String SCRIPT_ID = "exam.groovy.scriptId";
    public static final String STACK_TRACE = "stackTrace";
}
