package com.velsavex.lib;

import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.model.menu.MenuEntry;
import app.collage.operation.Operation;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import com.bramerel.app.collage.render.op.split.SplitPattern;
import editor.view.base.BaseEditorHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tilt-shift editor the photo editors open on their first photo (BaseEditorHelper's
 * startTiltActivity, ImageMenuPanel's tilt entry): the picture stays sharp in a band and blurs
 * away from it. Saving writes the file the caller named in INTENT_OUT_PATH and returns it.
 */
public class TiltEditorActivity extends EditorBaseActivity {

    /** Sharp band centres, from the top of the picture. */
    private static final float[] BANDS = {0.3f, 0.5f, 0.7f};

    @Override
    protected void initEditor() {
        editor = new TiltEditor(this);
        currentEditor = editor;
    }

    /**
     * Nine taps spread by the distance from the band, so the band keeps its texels.
     */
    static Operation tiltShift(String title, float band) {
        String code = " float tiltR = clamp((abs(textureCoordinate.t - " + band + ") - 0.1) * 0.05, 0.0, 0.015);\n"
                + " vec3 tiltSum = vec3(0.0);\n"
                + " for (int i = -1; i <= 1; i++) { for (int j = -1; j <= 1; j++) {\n"
                + "  tiltSum += texture2D(inputImageTexture, vec2(coordX + float(i) * tiltR, coordY + float(j) * tiltR)).rgb;\n"
                + " } }\n"
                + " texel = tiltSum / 9.0;\n";
        return new SplitPattern(title, code, false);
    }

    static class TiltEditor extends BaseEditorHelper {

        TiltEditor(EditorBaseActivity activity) {
            super(activity);
        }

        @Override
        protected void onInitView() {
            glView = new BaseEditorGLSV(activity, this, log);
        }

        /** The band list stands in for the effect list. */
        @Override
        protected void initHelper() {
            super.initHelper();
            List<Operation> bands = new ArrayList<>();
            for (float band : BANDS) {
                bands.add(tiltShift(Math.round(band * 100) + "%", band));
            }
            overlayList = bands;
            currentItem = bands.get(1);
        }

        @Override
        public void setUserVisible(boolean isVisibleToUser) {
            super.setUserVisible(isVisibleToUser);
            applyOperation();
        }

        @Override
        protected void addMenuItems() {
            if (menuItems == null) {
                menuItems = new ArrayList<>();
                menuItems.add(new MenuEntry(activity.getString(StringRes.tiltShift), "menus/menu_tilt.png", 1));
            }
        }
    }
}
