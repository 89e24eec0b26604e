/*
 * Orders problem markers in a table viewer by up to three columns, each with its own direction.
 * Column keys equal the table's column titles, and compare takes each marker's column text from
 * MarkerLabelProvider and compares the texts with the inherited comparison. setColumnToCompare
 * moves the earlier first and second keys down one level, so the last clicked column sorts first
 * and earlier ones break ties. setDirection sets only the first key's direction. All of this state
 * lives in the single shared INSTANCE.
 */
package de.vw.exam.client.scripting.groovy.internal.views;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class GroovyMarkerComparator extends ViewerComparator {

    public static final String ICON = "Icon";
    public static final String DESCRIPTION = "Description";
    public static final String PROJECT = "Project";
    public static final String RESOURCE = "Resource";
    public static final String ID = "ID";
    public static final String LOCATION = "Location";

    public static final GroovyMarkerComparator INSTANCE = new GroovyMarkerComparator();

    /**
     * All three keys start as DESCRIPTION in ascending order until a column is chosen.
     */
    private String firstColumnToCompare = DESCRIPTION;

    private String secondColumnToCompare = DESCRIPTION;

    private String thirdColumnToCompare = DESCRIPTION;

    private int firstDirection = SWT.UP;

    private int secondDirection = SWT.UP;

    private int thirdDirection = SWT.UP;

    private GroovyMarkerComparator() {
        // nothing to do here
    }

    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        // Elements that are not markers fall back to the inherited comparison of the whole
        // elements.
        if (!(e1 instanceof IMarker)) {
            return super.compare(viewer, e1, e2);
        }
        MarkerLabelProvider labeler = MarkerLabelProvider.INSTANCE;
        int index = indexForColumn(this.firstColumnToCompare);
        int result = super.compare(viewer, labeler.getColumnText(e1, index), labeler.getColumnText(e2, index));
        // SWT.DOWN negates the result, so for example -1 becomes 1 and the order is reversed for
        // this key.
        if (this.firstDirection == SWT.DOWN) {
            result = -result; // invert direction
        }
        // The second and third keys are used only when every earlier key gives a tie.
        if (result == 0) {
            index = indexForColumn(this.secondColumnToCompare);
            result = super.compare(viewer, labeler.getColumnText(e1, index), labeler.getColumnText(e2, index));
            if (this.secondDirection == SWT.DOWN) {
                result = -result; // invert direction
            }
        }
        if (result == 0) {
            index = indexForColumn(this.thirdColumnToCompare);
            result = super.compare(viewer, labeler.getColumnText(e1, index), labeler.getColumnText(e2, index));
            if (this.thirdDirection == SWT.DOWN) {
                result = -result; // invert direction
            }
        }
        return result;
    }

    /**
     * Maps a column key to the label provider's column index, in the same order as
     * GroovyProblemView's columns; an unknown key falls back to 3, the Resource column.
     */
    private static int indexForColumn(String column) {
        return switch (column) {
            case ICON -> 0;
            case DESCRIPTION -> 1;
            case PROJECT -> 2;
            case RESOURCE -> 3;
            case ID -> 4;
            case LOCATION -> 5;

            default -> 3;
        };
    }

    public void setColumnToCompare(String column) {
        // Choosing the current first key leaves the keys unchanged. Example: starting from D,D,D,
        // choosing Project gives P,D,D, and then choosing Resource gives R,P,D.
        if (column.equals(this.firstColumnToCompare)) {
            // nothing to change.
            return;
        }
        this.thirdColumnToCompare = this.secondColumnToCompare;
        this.secondColumnToCompare = this.firstColumnToCompare;
        this.firstColumnToCompare = column;

        // Directions shift along with their keys, and firstDirection keeps its old value until
        // setDirection is called.
        this.thirdDirection = this.secondDirection;
        this.secondDirection = this.firstDirection;
    }

    public void setDirection(final int dir) {
        this.firstDirection = dir;
    }

}
