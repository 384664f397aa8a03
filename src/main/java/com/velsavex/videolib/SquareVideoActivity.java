/*
 * Maps SquareVideoBaseActivity's ids 101 and 102 to the generator and the square video service;
 * any other id yields null.
 */
package com.velsavex.videolib;

import com.velsavex.corevideo.SquareVideoBaseActivity;
import com.velsavex.videolib.service.SquareVideoService;

public class SquareVideoActivity extends SquareVideoBaseActivity {
    @Override
    protected Class<?> getActivityClass(int id) {
        Class<?> clazz = null;
        switch (id) {
            case 101:
                clazz = VideoGenerator.class;
                break;
            case 102:
                clazz = SquareVideoService.class;
                break;
        }
        return clazz;
    }
}
