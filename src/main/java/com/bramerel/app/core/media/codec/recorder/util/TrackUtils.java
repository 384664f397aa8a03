package com.bramerel.app.core.media.codec.recorder.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class TrackUtils {

    /**
     * The index of the extractor's first audio (or video) track, or -1 when it has none.
     */
    public static int findTrack(MediaExtractor extractor, boolean isAudio) {
        String prefix = isAudio ? "audio/" : "video/";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
