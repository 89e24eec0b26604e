/* Stand-in for the host client's GSGroovyScriptCTO: a Groovy script with its body. */
package de.vw.exam.shared.ws1.groovy;

import de.vw.exam.shared.ws1.base.ScriptTO;

public class GSGroovyScriptCTO extends ScriptTO {

    private String body;
    private boolean writable;
    private long lockVersion;

    public GSGroovyScriptCTO(String id, String name, String packageName, String body, boolean writable, long lockVersion) {
        super(id, name, packageName, "groovy");
        this.body = body;
        this.writable = writable;
        this.lockVersion = lockVersion;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public long getLockVersion() {
        return lockVersion;
    }

    public void setLockVersion(long lockVersion) {
        this.lockVersion = lockVersion;
    }
}
