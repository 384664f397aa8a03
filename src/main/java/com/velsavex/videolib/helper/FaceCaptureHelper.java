/*
 * Ends the inherited capture flow by opening GalleryActivity, adding the output path only when one
 * exists, and finishing the capture activity so Back skips it.
 */
package com.velsavex.videolib.helper;

import android.content.Intent;

import com.velsavex.corevideo.c.a_2;
import com.velsavex.videolib.GalleryActivity;

public class FaceCaptureHelper extends a_2 {

    public FaceCaptureHelper(com.velsavex.corephoto.b.a activity) {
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
