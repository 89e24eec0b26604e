/* Stand-in for the host client's ExamFileEditorInput: a workspace file that shows a model element. */
package de.vw.exam.client.common.editor.input;

import de.vw.exam.shared.ws1.base.ModelElementTO;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class ExamFileEditorInput<T extends ModelElementTO> extends FileEditorInput {

    private T element;
    private String name;
    private String fullname;
    private String toolTipText;

    /** The element version id is kept by the host's history views, which the stand-in lacks. */
    public ExamFileEditorInput(IFile file, String elementVersionId, T element, String toolTipText) {
        super(file);
        this.toolTipText = toolTipText;
        setElement(element);
    }

    protected void setElement(T element) {
        this.element = element;
    }

    public T getElement() {
        return element;
    }

    @Override
    public String getName() {
        return name != null ? name : super.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    @Override
    public String getToolTipText() {
        return toolTipText != null ? toolTipText : super.getToolTipText();
    }

    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    /** Stands for a server element opened from the Browser, so the workbench does not restore it. */
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }
}
