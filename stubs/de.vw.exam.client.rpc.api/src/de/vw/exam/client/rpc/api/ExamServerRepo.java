/* Stand-in for the host client's ExamServerRepo: the connection to the host server stand-in, ExamServer. */
package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.project.ProjectLifecycleNotifier;

import java.nio.file.Path;

public enum ExamServerRepo {
    INSTANCE;

    /** The setting (a system property) that names the host server's data folder. */
    public static final String DATA_FOLDER = "exam.server.data";

    private ExamServer server;

    /** The server of the data folder that the setting names, or null when it names none. */
    public synchronized ExamServer get() {
        String folder = System.getProperty(DATA_FOLDER);
        if (server == null && folder != null) {
            server = new ExamServer(Path.of(folder));
        }
        return server;
    }

    public ExamServer srv() throws ExamException {
        ExamServer s = get();
        if (s == null || !s.isConnected()) {
            throw new ExamException("Not connected: the setting " + DATA_FOLDER + " names no data folder");
        }
        return s;
    }

    /** Connects again to the folder the setting names, as a new configuration, and fires CONFIG_UUID. */
    public void reload() {
        String old;
        synchronized (this) {
            old = server == null ? null : server.getConfigId();
            server = null;
        }
        ExamServer s = get();
        ProjectLifecycleNotifier.firePropertyChange("CONFIG_UUID", old, s == null ? null : s.getConfigId());
    }
}
