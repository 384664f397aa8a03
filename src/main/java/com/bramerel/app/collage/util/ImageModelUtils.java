package com.bramerel.app.collage.util;

import android.net.Uri;

import app.media.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picked media as the editors take it.
 */
public final class ImageModelUtils {

    private ImageModelUtils() {
    }

    /** The models' uris in order; none for a null list. */
    public static List<Uri> toUris(List<ImageModel> models) {
        List<Uri> uris = new ArrayList<>();
        if (models != null) {
            for (ImageModel model : models) {
                uris.add(model.uri);
            }
        }
        return uris;
    }
}
