/*
 * Camera capture screen with no changes; VideoCollageApp registers it as captureActivity.
 */
package com.velsavex.videocollage;

import app.ui.base.BaseCameraActivity;

public class CaptureActivity extends BaseCameraActivity {

}
