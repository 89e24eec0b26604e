/* Stand-in for the host client's CreateScriptTO: a new script for the host server. */
package de.vw.exam.shared.ws1.create;

public class CreateScriptTO extends CreateElementTO {

    private String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
