/*
 * Template picker that opens the collage editor for a tapped template. Taps are debounced, storage
 * permission is checked first, and the collage type and part count are passed as intent extras.
 * When the editor returns OK with the done flag, this screen finishes too.
 */
package app.collage.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base2.ActivityRefs;
import app.collage.CollageActivity;
import app.collage.fragment.TemplateFragment;
import app.progress.shapes.ShapeDrawer;
import app.sticker.ui.BaseTabFragment;
import app.util.PermissionUtils;
import app.collage.template.grid.model.PageItemView;

public class CollageTemplateActivity extends CollageActivity {

  protected boolean fragmentReady;
  private long lastClickTime;

  @Override
  public void launchCollageEditor(PageItemView template, int index) {
    // ignore repeated taps within 500 ms
    long currentTime = System.currentTimeMillis();
    // Example: taps at 1000 ms and 1300 ms; the second is dropped because 300 < 500.
    if (currentTime - lastClickTime < 500L) {
      return;
    }

    // Updated before the permission check, so a tap that only requests permission also starts the
    // debounce window.
    lastClickTime = currentTime;

    this.template = template;
    templateIndex = index;

    if (PermissionUtils.hasStoragePermission(this)) {
      if (template != null) {
        int numOfParts = template.getCellCount();
        // ShapeDrawer templates open as type 3 and all others as type 1, the two types
        // CollageEditFragment handles.
        int collageType = template instanceof ShapeDrawer ? 3 : 1;
        Intent intent = new Intent(this, ActivityRefs.collageVideoActivity);
        intent.putExtra("INTENT_COLLAGE_TYPE", collageType);
        intent.putExtra("INTENT_NUM_OF_PARTS", numOfParts);
        intent.putExtra("INTENT_TEMPLATE_INDEX", index);

        // Only a launch made for result 101 lets onActivityResult finish this screen.
        if (fragmentReady) {
          startActivityForResult(intent, 101);
        } else {
          startActivity(intent);
        }
      }

      // With permission but a null template, nothing is launched.
      return;
    }

    PermissionUtils.requestStoragePermission(this, false);
  }

  @Override
  protected void initHelper() {
    super.initHelper();
  }

  @Override
  protected BaseTabFragment createFragment() {
    return new TemplateFragment();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && requestCode == 101) {
      if (data != null && data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
        finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set after super.onCreate, so launches from then on are made for result.
    fragmentReady = true;
  }
}
