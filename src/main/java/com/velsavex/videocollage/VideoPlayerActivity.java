/*
 * Replaces the inherited share step. shareVideo shows VideoInfoDialog with the activity, video uri
 * and text.
 */
package com.velsavex.videocollage;

import android.app.Activity;
import android.net.Uri;

import app.gallery.VideoActivity;
import app.media.util.VideoInfoDialog;

public class VideoPlayerActivity extends VideoActivity {
    @Override
    protected void shareVideo(Activity activity, Uri videoUri, StringBuilder text) {
        VideoInfoDialog.show(activity, videoUri, text);
    }
}
