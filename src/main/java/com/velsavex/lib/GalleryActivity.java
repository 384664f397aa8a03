package com.velsavex.lib;

import app.gallery.GalleryActivity2;

/**
 * The gallery that VideoCollageApp registers; all of its work is GalleryActivity2's.
 */
public class GalleryActivity extends GalleryActivity2 {
}
