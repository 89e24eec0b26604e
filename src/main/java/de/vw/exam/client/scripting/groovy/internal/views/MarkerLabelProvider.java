/*
 * Turns a Groovy script marker into table cell texts and an icon: column 0 holds only an error
 * icon, and columns 1 to 5 show message, project, script full name, script id and line. The one
 * shared instance also supplies the texts that MarkerContentProvider compares, so changing a
 * column's text changes which markers count as duplicates.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import de.vw.exam.client.scripting.groovy.ExamGroovy;
import de.vw.exam.client.scripting.groovy.internal.ExamGroovyPlugin;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.shared.common.util.StringUtil;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MarkerLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final MarkerLabelProvider INSTANCE = new MarkerLabelProvider();

	private MarkerLabelProvider() {
		super();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(final Object obj, final int col) {
		// Elements that are not markers get empty text in every column.
		if (!(obj instanceof IMarker)) {
			return "";
		}
		final IMarker marker = (IMarker) obj;
		switch (col) {
		case 0: return "";
		case 1: return StringUtil.nonNull(marker.getAttribute(IMarker.MESSAGE, ""));
		case 2: return StringUtil.nonNull(marker.getAttribute(ExamGroovy.PROJECT, ""));
		case 3: return StringUtil.nonNull(marker.getAttribute(ExamGroovy.SCRIPT_FULL_NAME, ""));
		case 4: return StringUtil.nonNull(marker.getAttribute(ExamGroovy.SCRIPT_ID, ""));
		case 5:
			final int line = marker.getAttribute(IMarker.LINE_NUMBER, Integer.MIN_VALUE);
			return line == Integer.MIN_VALUE ? "" : "line " + line;
		// Columns after 5 fall back to the element's plain label, prefixed with a space.
		default: return " " + this.getText(obj);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(final Object obj, final int col) {
		// Only column 0, or a negative index, gets the icon.
		if (col < 1) {
			return ImageHelper.getImage(new ExamImageDescriptor(ExamGroovyPlugin.PLUGIN_ID, "icons/obj16/error.gif"));
		}
		return null;
	}

}
