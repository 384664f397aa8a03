/*
 * An editor screen backed by a PipEditorHelper, which initHelper stores as both helper and
 * baseHelper. onActivityResult passes picked image paths to that helper as the foreground image,
 * the background image or both.
 */
package com.velsavex.corephoto;

import android.content.Intent;

import com.velsavex.corephoto.base.BaseEditorActivity;
import com.velsavex.corephoto.helper.PipEditorHelper;

public class PipEditorActivity extends BaseEditorActivity {

    public static final int GALLERY_FG_PIC_REQUEST = 3001;
    public static final int GALLERY_BG_PIC_REQUEST = 3002;

    @Override
    protected void initHelper() {
        helper = new PipEditorHelper(this);
        baseHelper = helper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch accepts only an OK result that carries exactly one path in INTENT_PATHS.
        // Request 1002 uses that one image for both layers, the two gallery request codes each set
        // one layer, and any other code goes to the superclass.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK && data != null) {
                String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                if (paths != null && paths.length == 1) {
                    ((PipEditorHelper) helper).setForegroundImage(paths[0]);
                    ((PipEditorHelper) helper).setBackgroundImage(paths[0]);
                }
            }
        } else if (requestCode == GALLERY_FG_PIC_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                if (paths != null && paths.length == 1) {
                    ((PipEditorHelper) helper).setForegroundImage(paths[0]);
                }
            }
        } else if (requestCode == GALLERY_BG_PIC_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                String[] paths = data.getStringArrayExtra("INTENT_PATHS");
                if (paths != null && paths.length == 1) {
                    ((PipEditorHelper) helper).setBackgroundImage(paths[0]);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
