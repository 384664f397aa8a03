package com.velsavex.videocollage;

/**
 * Uses the inherited template picker unchanged; VideoCollageApp registers it as
 * collageTemplateActivity.
 */
public class CollageTemplateActivity extends app.collage.ui2.CollageTemplateActivity {
}
