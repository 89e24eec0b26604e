/*
 * Supplies the base class with what it needs to open a ScriptTO in the Groovy script editor: an
 * editor input that pairs the script's workspace file with its script attachment, plus
 * perspective, editor and functional-right identifiers.
 */
package de.vw.exam.client.scripting.groovy.internal.actions;

import de.vw.exam.client.common.ui.commands.AbstractOpenIn;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.scripting.groovy.internal.core.ScriptFileHelper;
import de.vw.exam.client.scripting.groovy.internal.editor.ExamGroovyEditorInput;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ScriptTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;
import de.vw.exam.shared.ws1.types.FunctionalRight;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;

/**
 * Open a Groovy Script in an ExamGroovyEditor
 */
public class OpenGroovyScript extends AbstractOpenIn {

    @Override
    public IEditorInput getEditorInput(Object element) {
        if (element instanceof ScriptTO) {
            try {
                // Both the file and the attachment read back for it are required; if either is
                // missing, no input is returned.
                IFile iFile = ScriptFileHelper.getIFile((ScriptTO) element, true);
                GSGroovyScriptCTO attachment = ScriptFileHelper.getScriptCTOForFile(iFile);
                if (iFile == null || attachment == null) {
                    return null;
                }
                return new ExamGroovyEditorInput(iFile, attachment);
            }
            catch (CoreException | ExamException | IOException e) {
                // Failures are logged and the method falls through to null, as it does for
                // elements that are not scripts.
                Log.logger(this).error("Could not open groovy editor: "+ e.getMessage(), e);
            }
        }
        return null;
    }

    @Override
    public String getPerspectiveId() {
        return "perspective.modeler.nonRestricted";
    }

    @Override
    public String getEditorId() {
        return "editor.scripting.groovy.editGroovyScript";
    }

    @Override
    public FunctionalRight getRequiredFunctionalRight() {
        return FunctionalRight.OPEN_GROOVY_SCRIPT;
    }

}
