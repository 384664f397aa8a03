package app.collage.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;

import app.base2.ActivityRefs;
import app.util.BitmapIO;

/**
 * What the saved-photo preview tells about and does with a photo.
 */
public final class PhotoInfo {

    private PhotoInfo() {
    }

    /** Opens the photo in the app's photo viewer. */
    public static void open(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ActivityRefs.photoActivity);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /** The photo's size in pixels, e.g. "1080 x 1080". */
    public static String getLabel(Uri uri) {
        Point size = BitmapIO.getImageSize(uri);
        return size.x + " x " + size.y;
    }
}
