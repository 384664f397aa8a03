/*
 * Holds the navigation shared by the editor helpers. Two static launchers open the photo preview
 * for a saved output and the settings screen, and the collage, shape and square helpers reuse them
 * with their own mode numbers. This class's own overrides pass mode 11.
 */
package com.velsavex.videolib.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.velsavex.corephoto.d.a.d;
import com.velsavex.videolib.EditorAndCameraSettingsActivity;
import com.velsavex.videolib.PhotoPreviewActivity;
import com.velsavex.videolib.base.BaseEditorActivity;

public class BaseEditorHelper extends d {

    public BaseEditorHelper(BaseEditorActivity activity) {
        super(activity);
    }

    @Override
    protected void goGallery() {
        goGallery(activity,outputPath);
    }

    @Override
    protected void goSettings() {
        goSettings(activity,11);
    }

    public static void goGallery(Activity activity,String outputPath) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra("INTENT_OUT_PATH",outputPath);
        // Started with request code 1, so the calling activity gets the preview's outcome in
        // onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    public static void goSettings(Activity activity,int requestCode) {
        Intent intent = new Intent(activity, EditorAndCameraSettingsActivity.class);
        // The requestCode argument only travels as this mode extra; startActivity below returns no
        // result.
        intent.putExtra("INTENT_SETTINGS_MODE", requestCode);
        // The type extra is 1 for every caller, so only the mode tells callers apart.
        intent.putExtra("INTENT_SETTINGS_TYPE", 1);
        activity.startActivity(intent);
    }
}
