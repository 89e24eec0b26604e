/* Stand-in for the host client's Empty constants: only the members the plug-in calls. */
package de.vw.exam.shared.common.constants;

public final class Empty {

    public static final String[] NO_STRING = new String[0];

    private Empty() {
    }
}
