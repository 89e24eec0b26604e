/* Stand-in for the host client's ClientChecker: only the members the plug-in calls. */
package de.vw.exam.client.common.core.constraints;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class ClientChecker {

    private ClientChecker() {
    }

    public static IStatus checkStartsWithUppercaseLetter(String text) {
        if (!text.isEmpty() && Character.isUpperCase(text.charAt(0))) {
            return Status.OK_STATUS;
        }
        return Status.error("The name must start with an upper-case letter.");
    }
}
