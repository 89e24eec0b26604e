/* Stand-in for the host client's LockedObjectTO: what the host server answers to a save. */
package de.vw.exam.shared.ws1.anyeditor;

public class LockedObjectTO {

    private final boolean writable;
    private final long lockVersion;

    public LockedObjectTO(boolean writable, long lockVersion) {
        this.writable = writable;
        this.lockVersion = lockVersion;
    }

    public boolean isWritable() {
        return writable;
    }

    public long getLockVersion() {
        return lockVersion;
    }
}
