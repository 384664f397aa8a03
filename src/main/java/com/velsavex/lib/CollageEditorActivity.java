package com.velsavex.lib;

import app.collage.BaseCollageActivity;

/**
 * The photo collage editor that VideoCollageApp registers as collageEditorActivity; all of its
 * work is BaseCollageActivity's.
 */
public class CollageEditorActivity extends BaseCollageActivity {
}
