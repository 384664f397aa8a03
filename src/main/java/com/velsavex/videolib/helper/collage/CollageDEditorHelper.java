/*
 * Sends the inherited collage editor's navigation through BaseEditorHelper. The gallery shows the
 * photo preview for outputPath, and settings open with mode 31.
 */
package com.velsavex.videolib.helper.collage;

import com.velsavex.corephoto.d.b.b;
import com.velsavex.videolib.helper.base.BaseEditorHelper;

public class CollageDEditorHelper extends b {

    public CollageDEditorHelper(com.velsavex.corephoto.b.b activity) {
        super(activity);
    }

    @Override
    protected void goGallery() {
        BaseEditorHelper.goGallery(activity, outputPath);
    }

    @Override
    protected void goSettings() {
        BaseEditorHelper.goSettings(activity, 31);
    }
}
