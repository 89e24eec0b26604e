/*
 * Editor input for a Groovy script file whose display name and full name follow the script
 * element. Each time an element is set, the name becomes name.fileType and the full name becomes
 * package.name.fileType.
 */
package de.vw.exam.client.scripting.groovy.internal.editor;

import de.vw.exam.client.common.editor.input.ExamFileEditorInput;
import de.vw.exam.shared.ws1.devel.IdUtilTO;
import de.vw.exam.shared.ws1.groovy.GSGroovyScriptCTO;

import org.eclipse.core.resources.IFile;

/** Implements {@link ExamFileEditorInput} */
public class ExamGroovyEditorInput extends ExamFileEditorInput<GSGroovyScriptCTO> {
	
	/** Creates the input for the given script file and script. */
	public ExamGroovyEditorInput(final IFile file, final GSGroovyScriptCTO element) {
		super(file, IdUtilTO.asEVI(element), element, null);
	}

	/** Implements {@link ExamFileEditorInput#setElement(GSGroovyScriptCTO)} */
	@Override
	protected void setElement(final GSGroovyScriptCTO element) {
		super.setElement(element);
		
		// A null element leaves both names unchanged. For example, the name "Foo", the type
		// "groovy" and the package "a.b" give "Foo.groovy" and "a.b.Foo.groovy".
		if (element != null) {
			String text = new StringBuilder()
				.append(element.getName().getDisplayText()).append('.')
				.append(element.getFileType()).toString();
			this.setName(text);
			
			text = new StringBuilder()
				.append(element.getPackageFullname().getDisplayText()).append('.')
				.append(text).toString();
			this.setFullname(text);
		}
	}
}
