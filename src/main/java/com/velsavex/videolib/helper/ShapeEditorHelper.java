/*
 * Routes the inherited editor's navigation through BaseEditorHelper's static launchers. Settings
 * open with mode 41, and the gallery opens the photo preview for outputPath.
 */
package com.velsavex.videolib.helper;

import com.velsavex.corephoto.b.b;
import com.velsavex.corephoto.d.d;
import com.velsavex.videolib.helper.base.BaseEditorHelper;

public class ShapeEditorHelper extends d {
    public ShapeEditorHelper(b activity) {
        super(activity);
    }

    @Override
    protected void goSettings() {
        BaseEditorHelper.goSettings(activity, 41);
    }

    @Override
    protected void goGallery() {
        BaseEditorHelper.goGallery(activity, outputPath);
    }
}
