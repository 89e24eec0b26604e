/* Stand-in for the host client's Model service of the host server: only the members the plug-in calls. */
package de.vw.exam.client.rpc.api;

import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;
import de.vw.exam.shared.ws1.groovy.GSScriptGroupTO;

import java.rmi.RemoteException;
import java.util.List;

public interface Model {

    /** The groups of the scripts that apply to elements of the kind. */
    List<GSScriptGroupTO> getApplicableScripts(ElementKind kind) throws RemoteException, ExamException;
}
