/*
 * Square photo editor that inherits everything unchanged; VideoCollageApp registers it as both
 * photoEditorActivity and squareEditorActivity.
 */
package com.velsavex.videocollage;

import c.h.b.cascade.CascadeActivity;

public class SquareEditorActivity extends CascadeActivity {
}
