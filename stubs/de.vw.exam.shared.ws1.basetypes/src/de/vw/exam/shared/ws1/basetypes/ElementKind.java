/* Stand-in for the host client's ElementKind: the kinds of the elements the host server keeps. */
package de.vw.exam.shared.ws1.basetypes;

public enum ElementKind {
    PACKAGE, CLASS, OPERATION, ATTRIBUTE, DIAGRAM, SCRIPT
}
