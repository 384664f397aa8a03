/*
 * Maps the numeric ids that CollageVideoBaseActivity passes in to this module's classes: the photo
 * and video pickers, the generator and the collage service.
 */
package com.velsavex.videolib;

import com.velsavex.corevideo.CollageVideoBaseActivity;
import com.velsavex.videolib.service.CollageVideoService;

public class CollageVideoActivity extends CollageVideoBaseActivity {

    @Override
    protected Class<?> getActivityClass(int id) {
        Class<?> clazz = null;
        switch (id) {
            case 201:
                clazz = MultiPhotoSelectorActivity.class;
                break;
            case 202:
                clazz = MultiVideoSelectorActivity.class;
                break;
            case 101:
                clazz = VideoGenerator.class;
                break;
            case 102:
                clazz = CollageVideoService.class;
                break;
        }
        return clazz;
    }
}
