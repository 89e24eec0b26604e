/* Stand-in for the host client's FunctionalRight: the rights the plug-in asks the host server for. */
package de.vw.exam.shared.ws1.types;

public enum FunctionalRight {
    OPEN_GROOVY_SCRIPT, EXECUTE_GROOVY_SCRIPT
}
