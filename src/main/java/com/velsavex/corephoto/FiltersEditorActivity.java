/*
 * Binds an EditorFiltersHelper to this editor screen, storing the same instance in both inherited
 * helper and baseHelper fields.
 */
package com.velsavex.corephoto;

import com.velsavex.corephoto.base.BaseEditorActivity;
import com.velsavex.corephoto.helper.EditorFiltersHelper;

public class FiltersEditorActivity extends BaseEditorActivity {
    @Override
    protected void initHelper() {
        helper = new EditorFiltersHelper(this);
        baseHelper = helper;
    }
}
