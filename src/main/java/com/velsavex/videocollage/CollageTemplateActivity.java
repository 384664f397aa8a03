package com.velsavex.videocollage;

import app.kit.collage.editor.BaseCollageActivity;

/**
 * Uses the inherited collage editor unchanged; VideoCollageApp registers it as
 * collageTemplateActivity.
 */
public class CollageTemplateActivity extends BaseCollageActivity {
}
