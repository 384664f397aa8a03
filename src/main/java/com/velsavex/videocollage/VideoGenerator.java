/*
 * Video generator screen with no changes; VideoCollageApp registers it as videoGeneratorActivity.
 */
package com.velsavex.videocollage;

import app.base.VideoGeneratorActivity;

public class VideoGenerator extends VideoGeneratorActivity{

}
