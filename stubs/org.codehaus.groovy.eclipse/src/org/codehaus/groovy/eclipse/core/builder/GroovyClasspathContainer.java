/* Stand-in for Groovy-Eclipse's GroovyClasspathContainer: only the id of the Groovy libraries' classpath container. */
package org.codehaus.groovy.eclipse.core.builder;

import org.eclipse.core.runtime.IPath;

public final class GroovyClasspathContainer {

    public static final IPath CONTAINER_ID = IPath.fromPortableString("GROOVY_SUPPORT");

    private GroovyClasspathContainer() {
    }
}
