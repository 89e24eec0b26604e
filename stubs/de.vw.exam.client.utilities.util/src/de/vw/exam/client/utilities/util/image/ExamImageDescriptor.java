/* Stand-in for the host client's ExamImageDescriptor: an image file inside a bundle. */
package de.vw.exam.client.utilities.util.image;

public class ExamImageDescriptor {

    private final String pluginId;
    private final String path;

    public ExamImageDescriptor(String pluginId, String path) {
        this.pluginId = pluginId;
        this.path = path;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPath() {
        return path;
    }
}
