/*
 * Maps VivMediaBaseActivity's ids 101 and 102 to the video generator and the codec service; other
 * ids return null.
 */
package com.velsavex.videolib;

import com.velsavex.corevideo.VivMediaBaseActivity;
import com.velsavex.videolib.service.VivCodecService;

public class VivMediaActivity extends VivMediaBaseActivity {
    @Override
    protected Class<?> getActivityClass(int id) {
        Class<?> clazz = null;
        switch (id) {
            case 101:
                clazz = VideoGenerator.class;
                break;
            case 102:
                clazz = VivCodecService.class;
                break;
        }
        return clazz;
    }
}
