/* Stand-in for the host client's IdUtilTO: only the members the plug-in calls. */
package de.vw.exam.shared.ws1.devel;

import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

public final class IdUtilTO {

    private IdUtilTO() {
    }

    /** The element's id with its lock version, e.g. "s1@3". */
    public static String asEVI(GSGroovyScriptCTO element) {
        return element.getId() + "@" + element.getLockVersion();
    }
}
