/*
 * Sends the inherited collage editor's navigation through BaseEditorHelper. The gallery shows the
 * photo preview for outputPath, and settings open with mode 33, unlike its sibling helpers.
 */
package com.velsavex.videolib.helper.collage;

import com.velsavex.corephoto.b.b;
import com.velsavex.corephoto.d.b.c;
import com.velsavex.videolib.helper.base.BaseEditorHelper;

public class CollageFEditorHelper extends c {

    public CollageFEditorHelper(b activity) {
        super(activity);
    }

    @Override
    protected void goGallery() {
        BaseEditorHelper.goGallery(activity, outputPath);
    }

    @Override
    protected void goSettings() {
        BaseEditorHelper.goSettings(activity, 33);
    }
}
