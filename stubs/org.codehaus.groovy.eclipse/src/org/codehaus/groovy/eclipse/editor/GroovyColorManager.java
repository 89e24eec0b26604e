/* Stand-in for Groovy-Eclipse's GroovyColorManager: the colours of a Groovy editor; this stand-in holds none. */
package org.codehaus.groovy.eclipse.editor;

public class GroovyColorManager {
}
