package com.velsavex.lib;

import android.app.Activity;
import android.net.Uri;

import app.base.AppStrings;
import app.collage.photo.PhotoInfo;
import app.gallery.PhotoActivity2;
import app.ui.dialog.MessageDialog;
import app.util.FileUtils;
import app.util.PathUtils;
import com.velsavex.videocollage.R;

/**
 * The photo viewer that VideoCollageApp registers; all of its work is PhotoActivity2's, and its
 * Info shows the photo's pixel size, file size and path.
 */
public class PhotoActivity extends PhotoActivity2 {
    @Override
    protected void shareImage(Activity activity, Uri uri) {
        new MessageDialog(activity, activity.getString(R.string.media_share),
                activity.getString(AppStrings.resolution) + PhotoInfo.getLabel(uri) + "\n"
                        + activity.getString(AppStrings.size) + FileUtils.getFormattedSize(uri) + "\n"
                        + activity.getString(AppStrings.path) + PathUtils.resolveFilePath(uri),
                activity.getString(android.R.string.ok)).show();
    }
}
