package com.velsavex.lib;

import app.collage.PhotoCropActivity2;

/**
 * The crop screen that VideoCollageApp registers; all of its work is PhotoCropActivity2's.
 */
public class PhotoCropActivity extends PhotoCropActivity2 {
}
