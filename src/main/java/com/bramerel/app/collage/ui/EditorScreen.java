package com.bramerel.app.collage.ui;

import android.view.Surface;

import androidx.appcompat.app.AppCompatActivity;

import editor.view.base.EditorHelperBase;

/**
 * A screen that a controller (editor.view.base.EditorHelperBase) drives: the photo editors and
 * the camera. The controller calls back here when its picture is ready and asks which settings
 * page belongs to the screen.
 */
public abstract class EditorScreen extends AppCompatActivity {

    /** The mode SettingsActivity opens with for this screen. */
    public abstract int getSettingsMode();

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public int getDisplayRotation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The first picture is on screen. */
    public void onEditorReady() {
    }

    /** The controller has resumed with the screen. */
    public void onEditorResumed() {
    }

    public void showMenu(EditorHelperBase panel) {
        panel.setVisible(true);
    }

    /** The panel of a tool shown over the menu, or null when there is none. */
    public EditorHelperBase getToolPanel() {
        return null;
    }
}
