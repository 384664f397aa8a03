/*
 * Supplies Photo2VideoBaseActivity with concrete classes for its numeric ids: the photo picker,
 * the generator, the photo video service, and the reorder and square editor screens.
 */
package com.velsavex.videolib;

import com.velsavex.corevideo.Photo2VideoBaseActivity;
import com.velsavex.videolib.service.PhotoVideoService;

public class Photo2VideoActivity extends Photo2VideoBaseActivity {
    @Override
    protected Class<?> getActivityClass(int id) {
        Class<?> clazz = null;
        switch (id) {
            case 201:
                clazz = MultiPhotoSelectorActivity.class;
                break;
            case 101:
                clazz = VideoGenerator.class;
                break;
            case 102:
                clazz = PhotoVideoService.class;
                break;
            case 1001:
                clazz = PhotoReorderActivity.class;
                break;
            case 1002:
                clazz = SquareEditorActivity.class;
                break;
        }
        return clazz;
    }
}
