/*
 * Builds a square background picture from an asset tile: the parent decodes the tile, which is
 * repeated across a new 1024-pixel square bitmap.
 */
package app.collage.model.background.pattern;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.collage.model.icon.IconItem;

/**
 * A background texture under assets/patterns/: its tile repeated over a square picture.
 */
public class PatternItem extends IconItem {

    private static final int SIZE = 1024;

    public PatternItem(String assetPath) {
        super(assetPath);
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap tile = super.getBitmap();
        if (tile == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Repeating on both axes, a 256-pixel tile shows four times along each side; a null tile
        // returns earlier.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(bitmap).drawRect(0, 0, SIZE, SIZE, paint);
        // Recycling only after drawRect is safe, since the pixels are already copied into the
        // square.
        tile.recycle();
        return bitmap;
    }
}
