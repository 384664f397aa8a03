/*
 * Makes the inherited service resolve activities through BaseService's shared mode table.
 */
package com.velsavex.videolib.service;

import com.velsavex.corevideo.e.e;

public class PhotoVideoService extends e {

    @Override
    protected Class<?> getActivityClass(int mode) {
        return BaseService.getActivityClass(mode);
    }
}
