/* Stand-in for the host client's CreateElementTO: what a new-element wizard sends to the host server. */
package de.vw.exam.shared.ws1.create;

import java.util.ArrayList;
import java.util.List;

public class CreateElementTO {

    private String name;
    private String packageName;
    private String description;
    private final List<String> stereotypes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getStereotypes() {
        return stereotypes;
    }
}
