/*
 * Makes the inherited service resolve activities through BaseService's shared mode table.
 */
package com.velsavex.videolib.service;

import com.velsavex.corevideo.e.h;

public class VivCodecService extends h {

    @Override
    protected Class<?> getActivityClass(int mode) {
        return BaseService.getActivityClass(mode);
    }
}
