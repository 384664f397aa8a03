/*
 * Routes the inherited editor's navigation through BaseEditorHelper's static launchers. Settings
 * open with mode 101, and the gallery opens the photo preview for outputPath.
 */
package com.velsavex.videolib.helper;

import com.velsavex.corephoto.b.b;
import com.velsavex.corephoto.d.e;
import com.velsavex.videolib.helper.base.BaseEditorHelper;

public class SquareEditorHelper extends e {
    public SquareEditorHelper(b activity) {
        super(activity);
    }

    @Override
    protected void goSettings() {
        BaseEditorHelper.goSettings(activity, 101);
    }

    @Override
    protected void goGallery() {
        BaseEditorHelper.goGallery(activity, outputPath);
    }
}
