/*
 * Plugs a result screen into the inherited capture flow: goVideoPlayer opens GalleryActivity, adds
 * the output path only when it is non-null, then finishes the capture activity.
 */
package com.velsavex.videolib.helper;

import android.content.Intent;

import com.velsavex.videolib.GalleryActivity;

public class BaseCaptureHelper extends com.velsavex.corevideo.c.a.a {

    public BaseCaptureHelper(com.velsavex.corephoto.b.a activity) {
        super(activity);
    }

    @Override
    protected void goVideoPlayer(String outputPath) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        if (outputPath != null) {
            intent.putExtra("INTENT_OUT_PATH", outputPath);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
