package app.collage.model.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.base2.BaseApp;
import app.collage.operation.Operation;

import java.io.InputStream;

/**
 * A picture under assets/: a drawing stamp or a frame laid over the photo. Its bitmap goes to
 * the layer's first extra texture. A null path is the "none" entry.
 */
public class IconItem implements Operation {

    protected final String assetPath;

    public IconItem(String assetPath) {
        this.assetPath = assetPath;
    }

    /** Decodes the asset on every call; null when it can't be read. */
    @Override
    public Bitmap getBitmap() {
        if (assetPath == null) {
            return null;
        }
        try (InputStream in = BaseApp.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getAssetPath() {
        return assetPath;
    }

    @Override
    public int getTextureCount() {
        return assetPath == null ? 0 : 1;
    }
}
