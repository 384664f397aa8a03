/*
 * Sets up the app at start-up. After the base setup, it fills the static ActivityRefs slots with
 * this app's concrete screens and service. Shared code such as HomeActivity then looks these
 * classes up instead of naming them directly. Finally it loads the native libraries.
 */
package com.velsavex.videocollage;

import app.base.MainApplication;
import app.base2.ActivityRefs;

import com.velsavex.lib.CollageEditorActivity;
import com.velsavex.lib.GalleryActivity;
import com.velsavex.lib.PhotoActivity;
import com.velsavex.lib.PhotoCropActivity;
import com.velsavex.lib.PhotoPreviewActivity;
import com.velsavex.lib.TemplatePhotoActivity;
import com.velsavex.lib.TiltEditorActivity;
import com.velsavex.videocollage.service.CollageVideoService;

public class VideoCollageApp extends MainApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();

		// These assignments must run before any screen reads ActivityRefs; photoEditorActivity and
		// squareEditorActivity both point to SquareEditorActivity.
		ActivityRefs.splashActivity = PrivacySplashVideoScreen.class;
		ActivityRefs.captureActivity = CaptureActivity.class;
		ActivityRefs.photoEditorActivity = SquareEditorActivity.class;
		ActivityRefs.photoPickerActivity = MultiPhotoVideoSelectorActivity.class;
		ActivityRefs.collageTemplateActivity = CollageTemplateActivity.class;
		ActivityRefs.templatePhotoActivity = TemplatePhotoActivity.class;
		ActivityRefs.collageEditorActivity = CollageEditorActivity.class;
		ActivityRefs.collageVideoActivity = CollageVideoActivity.class;
		ActivityRefs.squareEditorActivity = SquareEditorActivity.class;
		ActivityRefs.tiltEditorActivity = TiltEditorActivity.class;
		ActivityRefs.photoCropActivity = PhotoCropActivity.class;
		ActivityRefs.photoPreviewActivity = PhotoPreviewActivity.class;
		ActivityRefs.videoGeneratorActivity = VideoGenerator.class;
		ActivityRefs.settingsActivity = GalleryActivity.class;
		ActivityRefs.photoActivity = PhotoActivity.class;
		ActivityRefs.videoPlayerActivity = VideoPlayerActivity.class;
		ActivityRefs.collageVideoService = CollageVideoService.class;

		try {
			// Libraries load one at a time in this order; if a call throws an Exception, the rest
			// are skipped and the stack trace is printed.
			System.loadLibrary("avutil");
			System.loadLibrary("avcodec");
			System.loadLibrary("avformat");
			System.loadLibrary("swscale");
			System.loadLibrary("yuv");
			System.loadLibrary("ffmpeg");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
