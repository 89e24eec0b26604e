/* Stand-in for the host client's ImageHelper: images from bundles, kept in the JFace image registry. */
package de.vw.exam.client.utilities.util.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;

public final class ImageHelper {

    private ImageHelper() {
    }

    public static ImageDescriptor getImageDescriptor(ExamImageDescriptor d) {
        return ResourceLocator.imageDescriptorFromBundle(d.getPluginId(), d.getPath())
                .orElseGet(ImageDescriptor::getMissingImageDescriptor);
    }

    public static Image getImage(ExamImageDescriptor d) {
        ImageRegistry registry = JFaceResources.getImageRegistry();
        String key = d.getPluginId() + '/' + d.getPath();
        if (registry.getDescriptor(key) == null) {
            registry.put(key, getImageDescriptor(d));
        }
        return registry.get(key);
    }
}
