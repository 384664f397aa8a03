package app.camera.activity;

import android.os.Bundle;
import android.view.View;

import camera.ui.CaptureUiHelper;
import com.bramerel.app.collage.ui.EditorScreen;
import editor.view.base.EditorHelperBase;

/**
 * Host of the camera screens. The subclass shows its layout, checks and asks for the permissions
 * it needs and makes the capture helper; this hands the helper the life cycle and the taps of the
 * buttons whose layouts name onMenuClick.
 */
public abstract class CameraActivity extends EditorScreen {

    protected CaptureUiHelper captureHelper;
    /** The same helper as captureHelper. */
    protected EditorHelperBase helper;

    /** Sets captureHelper and helper. */
    protected abstract void initCaptureHelper();

    protected abstract void setContentLayout();

    protected abstract boolean hasPermissions();

    protected abstract void requestPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        if (hasPermissions()) {
            initCaptureHelper();
        } else {
            requestPermissions();
        }
    }

    /**
     * The helper is made once every permission is granted; until then the screen stays empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (helper == null && hasPermissions()) {
            initCaptureHelper();
            helper.onInit();
        }
    }

    /** Starts the camera preview. */
    @Override
    protected void onResume() {
        super.onResume();
        if (helper != null) {
            helper.onInit();
        }
    }

    /** Stops the preview and releases the camera. */
    @Override
    protected void onPause() {
        if (helper != null) {
            helper.onActivityPause();
        }
        super.onPause();
    }

    public void onMenuClick(View view) {
        if (helper == null) {
            return;
        }
        helper.onMenuItemSelected(view.getId());
    }

    /** The camera's page of SettingsActivity, and its random operations. */
    @Override
    public int getSettingsMode() {
        return 1;
    }
}
