/* Stand-in for the host client's full name of a package: its parts, shown joined by dots. */
package de.vw.exam.shared.ws1.types;

import java.util.ArrayList;
import java.util.List;

public class FullnameTO {

    private final List<NameTO> parts = new ArrayList<>();

    /** "a.b" gives the parts a and b; "" gives none. */
    public FullnameTO(String dotted) {
        for (String part : dotted.split("\\.")) {
            if (!part.isEmpty()) {
                parts.add(new NameTO(part));
            }
        }
    }

    public List<NameTO> getParts() {
        return parts;
    }

    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();
        for (NameTO part : parts) {
            sb.append(sb.length() == 0 ? "" : ".").append(part.getDisplayText());
        }
        return sb.toString();
    }
}
