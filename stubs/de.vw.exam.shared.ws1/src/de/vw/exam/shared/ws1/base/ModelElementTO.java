/* Stand-in for the host client's ModelElementTO: an element of the model on the host server. */
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.types.FullnameTO;
import de.vw.exam.shared.ws1.types.NameTO;

public class ModelElementTO {

    private final String id;
    private final ElementKind type;
    private final NameTO name;
    private final FullnameTO packageFullname;

    public ModelElementTO(String id, ElementKind type, String name, String packageName) {
        this.id = id;
        this.type = type;
        this.name = new NameTO(name);
        this.packageFullname = new FullnameTO(packageName);
    }

    public String getId() {
        return id;
    }

    public ElementKind getType() {
        return type;
    }

    public NameTO getName() {
        return name;
    }

    public FullnameTO getPackageFullname() {
        return packageFullname;
    }

    /** Elements with the same id are equal. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ModelElementTO && id.equals(((ModelElementTO) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name.getDisplayText();
    }
}
