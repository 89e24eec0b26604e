/* Stand-in for the host client's ScriptingAPI: the model access a script's run(api) gets. */
package de.vw.exam.client.scripting.api;

import de.vw.exam.client.rpc.api.ExamServer;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.base.ModelElementTO;

public class ScriptingAPI {

    private final ExamServer server;

    ScriptingAPI(ExamServer server) {
        this.server = server;
    }

    public ModelElementTO getElement(String id) throws ExamException {
        return server.getElement(id);
    }
}
