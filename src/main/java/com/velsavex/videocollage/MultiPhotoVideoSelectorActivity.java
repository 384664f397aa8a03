package com.velsavex.videocollage;

import app.media.model.ImageModel;
import app.media.util3.GifToVideo;

import com.velsavex.lib.MultiPhotoSelectorActivity;

import java.util.List;

/**
 * Selected GIFs are converted to video before the selection is delivered.
 */
public class MultiPhotoVideoSelectorActivity extends MultiPhotoSelectorActivity {

    @Override
    protected void onPhotosSelected(List<ImageModel> images) {
        // Delivery waits for the conversion callback; the same list is passed on.
        GifToVideo.convertAll(images, () -> onPhotosChosen(images));
    }

    private void onPhotosChosen(List items) {
        deliverSelection(items);
    }
}
