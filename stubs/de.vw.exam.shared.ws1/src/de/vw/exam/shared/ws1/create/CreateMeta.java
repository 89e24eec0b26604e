/* Stand-in for the host client's CreateMeta: only the members the plug-in calls. */
package de.vw.exam.shared.ws1.create;

public class CreateMeta {

    public static final CreateMeta FACTORY = new CreateMeta();

    public CreateScriptTO createCreateScriptTO() {
        return new CreateScriptTO();
    }
}
