package com.velsavex.lib;

import app.gallery.PhotoActivity2;

/**
 * The photo viewer that VideoCollageApp registers; all of its work is PhotoActivity2's.
 */
public class PhotoActivity extends PhotoActivity2 {
}
