package app.image;

/**
 * Contains static references to some well-known image formats.
 */
public final class ImageFormats {
    /**
     * ImageFormat keeps Object's identity equals, so only this exact instance matches JPEG.
     */
    public static final ImageFormat JPEG = new ImageFormat("JPEG", "jpeg");
}
