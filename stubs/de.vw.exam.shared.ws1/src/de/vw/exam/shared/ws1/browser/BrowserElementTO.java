/* Stand-in for the host client's BrowserElementTO: a node of the host's browser, such as a package. */
package de.vw.exam.shared.ws1.browser;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class BrowserElementTO {

    private final String uuid;
    private final String name;
    private final ElementKind kind;

    public BrowserElementTO(String uuid, String name, ElementKind kind) {
        this.uuid = uuid;
        this.name = name;
        this.kind = kind;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public ElementKind getKind() {
        return kind;
    }

    /** Nodes with the same uuid are equal. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof BrowserElementTO && uuid.equals(((BrowserElementTO) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
