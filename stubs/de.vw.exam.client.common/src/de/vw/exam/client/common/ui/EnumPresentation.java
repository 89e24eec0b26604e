/* Stand-in for the host client's EnumPresentation: label and icon of an element kind; the icons are blank placeholders. */
package de.vw.exam.client.common.ui;

import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Locale;

public final class EnumPresentation {

    private EnumPresentation() {
    }

    /** CLASS gives "Class". */
    public static String getLabel(ElementKind kind) {
        String name = kind.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public static ExamImageDescriptor getIcon(ElementKind kind) {
        return new ExamImageDescriptor("de.vw.exam.client.utilities.util",
                "icons/" + kind.name().toLowerCase(Locale.ROOT) + ".gif");
    }
}
