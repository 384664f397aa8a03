/*
 * Makes the inherited service resolve activities through BaseService's shared mode table.
 */
package com.velsavex.videolib.service;

import com.velsavex.corevideo.e.f;

public class SlideshowCodecService extends f {

    @Override
    protected Class<?> getActivityClass(int mode) {
        return BaseService.getActivityClass(mode);
    }
}
