/*
 * Hosts a collage editor whose kind comes from the launching intent's collage type, which defaults
 * to 1. The type picks the editor object built in initEditor, the settings mode reported by
 * getSettingsMode, and how back presses behave. Picker results arrive in onActivityResult and go
 * to the same editor through collageFragment, which holds currentEditor cast to EditorView. Back
 * handling pops fragments first, then asks the editor to cancel editing and, if it is not ready,
 * confirms the exit with a dialog whose answer comes back as a Message.
 */
package app.collage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.editor.overlay.BackgroundEditorHelper;
import app.editor.overlay.EditorView;
import app.editor.overlay.TemplateEditorHelper;
import app.editor.overlay.TemplateEditorView;
import com.bramerel.app.collage.util.ImageModelUtils;
import app.ui.dialog.MessageDialog;
import app.util.AppUtils;
import app.media.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

public class BaseCollageActivity extends EditorBaseActivity {

  /**
   * Set in onCreate from the intent; 1, 2 and 3 each select an editor, and any other value falls
   * to the defaults.
   */
  protected int collageType;
  protected EditorView collageFragment;

  @Override
  public int getSettingsMode() {
    // Maps collage type to a settings mode: 1 to 31, 2 to 33, 3 to 32, and any other type to 11;
    // each of these modes has its own option arrays in SettingsActivity.
    switch (collageType) {
      case 1:
        return 31;
      case 2:
        return 33;
      case 3:
        return 32;
      default:
        return 11;
    }
  }

  @Override
  protected void initEditor() {
    // Any type other than 1 to 3 leaves editor as it was before the cast below.
    switch (collageType) {
      case 1:
        editor = new TemplateEditorView(this);
        break;
      case 2:
        editor = new BackgroundEditorHelper(this);
        break;
      case 3:
        editor = new TemplateEditorHelper(this);
        break;
    }
    // The cast below needs the chosen editor to be an EditorView; collageFragment is the handle
    // that every result and back-press path uses.
    currentEditor = editor;
    collageFragment = (EditorView) currentEditor;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode) {
      // Multi-image pick: the parcelable list is turned into Uris, and all of them go to the
      // editor at once.
      case 1003: {
        ArrayList<ImageModel> list =
                data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        List<Uri> uris = ImageModelUtils.toUris(list);
        collageFragment.setImages(uris);
        break;
      }
      case 1005: {
        List<ImageModel> list =
                data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        // This path accepts exactly one image; a missing list or any other count shows a toast and
        // changes nothing.
        if (list == null || list.size() != 1) {
          AppUtils.showCenteredToast(
                  this,
                  "Error: Uri is empty, Please email us to fix it"
          );
          return;
        }
        Uri uri = list.get(0).uri;
        collageFragment.setImage(uri);
        break;
      }
      // Both codes return a single Uri in the intent's data; a null Uri is ignored.
      case 2001:
      case 1006: {
        Uri uri = data.getData();
        if (uri != null) {
          collageFragment.onImagePicked(uri);
        }
        break;
      }
      default: {
        // Request codes not handled above go to the base activity.
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  @Override
  @SuppressLint("HandlerLeak")
  public void onBackPressed() {
    // Type 2 skips the back-stack and cancel checks and exits through the default back handling.
    if (collageType == 2) {
      // Finish. Don't do other logic
      super.onBackPressed();
      return;
    }
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else if (collageFragment.cancelEditing()) {
      if (collageFragment.isReady()) {
        finish();
      } else {
        // The dialog reports the pressed button in arg1 of this message; only the positive button
        // finishes, and cancel just closes the dialog.
        Message msg =  Message.obtain(new Handler() {
          @Override
          public void handleMessage(Message msg) {
            if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
              finish();
            }
          }
        });
        new MessageDialog(
                this,
                StringRes.exit_title,
                StringRes.exit_message,
                android.R.string.cancel,
                android.R.string.ok,
                msg
        ).show();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate, so initEditor and getSettingsMode already see the type if the
    // base setup calls them; an absent extra means type 1.
    collageType = getIntent().getIntExtra(
            "INTENT_COLLAGE_TYPE",
            1
    );
    super.onCreate(savedInstanceState);
  }
}
