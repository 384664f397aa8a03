/*
 * Sends the inherited camera flow to GalleryActivity with outputPath, which is added even when
 * null, and leaves the camera activity running underneath.
 */
package com.velsavex.videolib.helper;

import android.content.Intent;

import com.velsavex.corephoto.d.b_2;
import com.velsavex.videolib.GalleryActivity;

public class FiltersCameraHelper extends b_2 {

    public FiltersCameraHelper(com.velsavex.corephoto.b.a activity) {
        super(activity);
    }

    @Override
    protected void goGallery() {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("INTENT_OUT_PATH", outputPath);
        activity.startActivity(intent);
    }
}
