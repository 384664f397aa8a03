package com.bramerel.app.collage.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.collage.IdRes;
import app.collage.LayoutRes;
import app.media.model.ImageModel;
import com.bramerel.app.collage.ui.EditorScreen;
import editor.view.base.BaseEditorHelper;
import editor.view.base.EditorHelperBase;

import java.util.ArrayList;

/**
 * Host of a photo editor: shows the editor layout, lets the subclass make its controller in
 * initEditor and hands it the activity's life cycle, tool bar taps and the results of the screens
 * it starts (picker, crop, tilt, saved-photo preview).
 */
public abstract class EditorBaseActivity extends EditorScreen {

    private static final int[] TOOL_BAR_IDS = {IdRes.home, IdRes.done, IdRes.more, IdRes.add_photo};

    protected BaseEditorHelper editor;
    protected EditorHelperBase currentEditor;

    /** Sets editor and currentEditor. */
    protected abstract void initEditor();

    /** Tells this editor's settings apart; see SettingsActivity.getRandomOperations. */
    public int getRequestCode() {
        return 11;
    }

    @Override
    public int getSettingsMode() {
        return getRequestCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_editor);
        initEditor();
        for (int id : TOOL_BAR_IDS) {
            findViewById(id).setOnClickListener(v -> currentEditor.onMenuItemSelected(v.getId()));
        }
        currentEditor.onInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentEditor.onActivityResume();
    }

    @Override
    protected void onPause() {
        currentEditor.onActivityPause();
        super.onPause();
    }

    @Override
    public void onEditorReady() {
        currentEditor.setUserVisible(true);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && editor != null
                && !editor.cancelEditing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || editor == null) {
            return;
        }
        switch (requestCode) {
            case 1002: {
                // One photo picked to take the place of the edited one.
                ArrayList<ImageModel> models = data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
                if (models != null && models.size() > 0) {
                    editor.replaceImage(models.get(0).uri);
                }
                break;
            }
            case 1:
            case 1004:
            case 1006: {
                // The image editor, crop and tilt screens return the file they wrote.
                Uri uri = data.getData();
                if (uri != null) {
                    editor.replaceImage(uri);
                }
                break;
            }
            case 1010:
                // The saved-photo preview's "done" closes the editor as well, and its caller.
                if (data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                    setResult(RESULT_OK, new Intent().putExtra("INTENT_DONE_TO_FINISH", true));
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
