/*
 * A camera screen whose behaviour comes from a PipCameraHelper, created in initHelper and stored
 * as both helper and baseHelper.
 */
package com.velsavex.corephoto;

import com.velsavex.corephoto.base.BaseCameraActivity;
import com.velsavex.corephoto.helper.PipCameraHelper;

public class PipCameraActivity extends BaseCameraActivity {

	@Override
	protected void initHelper() {
		helper = new PipCameraHelper(this);
		baseHelper = helper;
	}

}
