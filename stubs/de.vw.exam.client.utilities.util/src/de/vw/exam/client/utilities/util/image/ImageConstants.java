/* Stand-in for the host client's ImageConstants: the images the plug-in uses; the files are blank placeholders. */
package de.vw.exam.client.utilities.util.image;

public final class ImageConstants {

    private static final String ID = "de.vw.exam.client.utilities.util";

    public static final ExamImageDescriptor SCRIPT = new ExamImageDescriptor(ID, "icons/script.gif");
    public static final ExamImageDescriptor WIZBAN_NEW_GROOVY = new ExamImageDescriptor(ID, "icons/wizban_new_groovy.gif");

    private ImageConstants() {
    }
}
