/*
 * Only passes the activity to the inherited c_2 logic, overriding nothing.
 */
package com.velsavex.videolib.helper;

import com.velsavex.corephoto.b.b;
import com.velsavex.corephoto.d.c_2;

public class FiltersEditorHelper extends c_2 {

    public FiltersEditorHelper(b activity) {
        super(activity);
    }
}
