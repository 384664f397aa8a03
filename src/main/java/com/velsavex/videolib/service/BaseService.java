/*
 * Maps a mode number to the activity class the video services open, a table that every service
 * subclass delegates to.
 */
package com.velsavex.videolib.service;

import com.velsavex.videolib.GalleryActivity;
import com.velsavex.videolib.VideoGenerator;

public class BaseService {

    public static Class<?> getActivityClass(int mode) {
        // Modes other than 101 and 102 fall through the switch and return null.
        Class<?> activityClass = null;
        switch (mode) {
            case 101:
                activityClass = VideoGenerator.class;
                break;
            case 102:
                activityClass = GalleryActivity.class;
                break;
        }
        return activityClass;
    }
}
