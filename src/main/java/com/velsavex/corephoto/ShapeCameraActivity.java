/*
 * A camera screen whose behaviour comes from a ShapeCameraHelper, created in initHelper and stored
 * as both helper and baseHelper.
 */
package com.velsavex.corephoto;

import com.velsavex.corephoto.base.BaseCameraActivity;
import com.velsavex.corephoto.helper.ShapeCameraHelper;

public class ShapeCameraActivity extends BaseCameraActivity {

	@Override
	protected void initHelper() {
		helper = new ShapeCameraHelper(ShapeCameraActivity.this);
		baseHelper = helper;
	}
	
}
