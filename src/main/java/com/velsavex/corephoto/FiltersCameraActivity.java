/*
 * Binds a CameraFiltersHelper to this camera screen, storing the same instance in both inherited
 * helper and baseHelper fields.
 */
package com.velsavex.corephoto;

import com.velsavex.corephoto.base.BaseCameraActivity;
import com.velsavex.corephoto.helper.CameraFiltersHelper;

public class FiltersCameraActivity extends BaseCameraActivity {
    @Override
    protected void initHelper() {
        helper = new CameraFiltersHelper(this);
        baseHelper = helper;
    }
}
