/* Stand-in for the host client's ScriptTO: a script on the host server. */
package de.vw.exam.shared.ws1.base;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

public class ScriptTO extends ModelElementTO {

    private final String fileType;

    public ScriptTO(String id, String name, String packageName, String fileType) {
        super(id, ElementKind.SCRIPT, name, packageName);
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
