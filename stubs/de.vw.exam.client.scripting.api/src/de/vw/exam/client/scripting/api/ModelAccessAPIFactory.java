/* Stand-in for the host client's ModelAccessAPIFactory: only the members the plug-in calls. */
package de.vw.exam.client.scripting.api;

import de.vw.exam.client.rpc.api.ExamServer;

public final class ModelAccessAPIFactory {

    private ModelAccessAPIFactory() {
    }

    public static ScriptingAPI createScriptingAPI(ExamServer server) {
        return new ScriptingAPI(server);
    }
}
