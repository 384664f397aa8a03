package app.collage.operation.effect.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.collage.operation.Operation;

/**
 * Background source for a collage: an image (drawn blurred behind the cells) or a plain colour.
 * A photo cell also keeps one with its cached thumbnail file, so the blur list can show it.
 */
public class BlurOperation implements Operation {

    private Uri uri;
    private String thumbPath;
    private final int color;
    private final boolean image;

    public BlurOperation(Uri uri) {
        this(null, uri);
    }

    public BlurOperation(String thumbPath, Uri uri) {
        this.thumbPath = thumbPath;
        this.uri = uri;
        this.color = 0;
        this.image = true;
    }

    public BlurOperation(int color) {
        this.color = color;
        this.image = false;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isImage() {
        return image;
    }

    public int getColor() {
        return color;
    }

    /**
     * The image uri as a string first (null for a colour), then the thumbnail path.
     */
    public String[] getPaths() {
        return new String[]{uri == null ? null : uri.toString(), thumbPath};
    }

    @Override
    public int getTextureCount() {
        return image ? 1 : 0;
    }

    /**
     * Decodes the thumbnail file; null without one.
     */
    @Override
    public Bitmap getBitmap() {
        return thumbPath == null ? null : BitmapFactory.decodeFile(thumbPath);
    }
}
