package com.velsavex.lib;

import app.collage.CollageFragmentActivity;

/**
 * The photo template list that VideoCollageApp registers as templatePhotoActivity; all of its
 * work is CollageFragmentActivity's.
 */
public class TemplatePhotoActivity extends CollageFragmentActivity {
}
