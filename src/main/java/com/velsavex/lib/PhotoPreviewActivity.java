package com.velsavex.lib;

import app.collage.PhotoPreviewActivity2;

/**
 * The saved-photo screen that VideoCollageApp registers; all of its work is PhotoPreviewActivity2's.
 */
public class PhotoPreviewActivity extends PhotoPreviewActivity2 {
}
