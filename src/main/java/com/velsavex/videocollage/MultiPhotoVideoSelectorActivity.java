/*
 * Sends the selected items through GifToVideo.convertAll first. The same list is delivered only
 * once that call's callback runs.
 */
package com.velsavex.videocollage;

import app.media.model.ImageModel;
import app.media.util3.GifToVideo;

import java.util.List;

public class MultiPhotoVideoSelectorActivity extends app.mediaselector.MultiPhotoVideoSelectorActivity {

    @Override
    protected void deliverAllSelected(List<ImageModel> images) {
        GifToVideo.convertAll(images, () -> onPhotosChosen(images));
    }

    private void onPhotosChosen(List items) {
        deliverSelection(items);
    }
}
