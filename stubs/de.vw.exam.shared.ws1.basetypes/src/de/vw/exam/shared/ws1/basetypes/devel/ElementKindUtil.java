/* Stand-in for the host client's ElementKindUtil: only the members the plug-in calls. */
package de.vw.exam.shared.ws1.basetypes.devel;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class ElementKindUtil {

    /** The kinds of the model elements that the browser shows. */
    public static final Set<ElementKind> ELEMENT_ALL_FOR_BROWSER = Collections
            .unmodifiableSet(EnumSet.complementOf(EnumSet.of(ElementKind.SCRIPT)));

    private ElementKindUtil() {
    }
}
