package app.image;

import javax.annotation.Nullable;

/**
 * Represents the format of some image data, such as PNG.
 */
public class ImageFormat {
    private final String name;

    public ImageFormat(String name, @Nullable String extension) {
        this.name = name;
    }

    /**
     * Returns the image format name, e.g. "JPEG"
     */
    public String getName() {return name;}

    /**
     * Returning the bare name makes string concatenation show it, e.g. "JPEG".
     */
    @Override
    public String toString() {return getName();}
}
