/* Stand-in for the host client's SGScriptTO: a script as the browser lists it, without its body. */
package de.vw.exam.shared.ws1.scripting;

import de.vw.exam.shared.ws1.base.ScriptTO;

public class SGScriptTO extends ScriptTO {

    private final long lockVersion2;
    private final String group;

    public SGScriptTO(String id, String name, String packageName, String fileType, long lockVersion, String group) {
        super(id, name, packageName, fileType);
        this.lockVersion2 = lockVersion;
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public long getLockVersion2() {
        return lockVersion2;
    }
}
