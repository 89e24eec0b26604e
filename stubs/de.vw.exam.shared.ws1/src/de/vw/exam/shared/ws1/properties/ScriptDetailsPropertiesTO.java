/* Stand-in for the host client's ScriptDetailsPropertiesTO: a script's kinds and group. */
package de.vw.exam.shared.ws1.properties;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ScriptDetailsPropertiesTO {

    private final String id;
    private final Set<ElementKind> applicableTo = EnumSet.noneOf(ElementKind.class);
    private String group;
    private final List<String> allGroups;
    private final boolean readOnly;

    public ScriptDetailsPropertiesTO(String id, Set<ElementKind> applicableTo, String group, List<String> allGroups,
            boolean readOnly) {
        this.id = id;
        this.applicableTo.addAll(applicableTo);
        this.group = group;
        this.allGroups = allGroups;
        this.readOnly = readOnly;
    }

    public String getId() {
        return id;
    }

    public Set<ElementKind> getApplicableTo() {
        return applicableTo;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public List<String> getAllGroups() {
        return allGroups;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
