/* Stand-in for the host client's NameTO: a name as the host server sends it. */
package de.vw.exam.shared.ws1.types;

public class NameTO {

    private final String displayText;

    public NameTO(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    @Override
    public String toString() {
        return displayText;
    }
}
