/*
 * An editor screen whose behaviour comes from a ShapeEditorHelper, created in initHelper and
 * stored as both helper and baseHelper.
 */
package com.velsavex.corephoto;

import com.velsavex.corephoto.base.BaseEditorActivity;
import com.velsavex.corephoto.helper.ShapeEditorHelper;

public class ShapeEditorActivity extends BaseEditorActivity {
    @Override
    protected void initHelper() {
        helper = new ShapeEditorHelper(this);
        baseHelper = helper;
    }
}
