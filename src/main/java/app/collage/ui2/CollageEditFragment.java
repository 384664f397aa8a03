/*
 * Activity subclass that builds the collage preview for type 1 as a MixedOverlayView and for type
 * 3 as a VideoOverlayView. A PlaylistController lists the layouts for the part count, and a
 * selection there reaches onOverlayUpdated, which records the index and applies the clip to the
 * view. addPreviewView reads the controller's current clip for type 1, so initFragments must
 * already have created the controller.
 */
package app.collage.ui2;

import app.collage.base.BaseCollageActivity;
import app.collage.fragment.PlaylistController;
import app.editor.overlay2.MixedOverlayView;
import app.editor.overlay2.VideoOverlayView;
import app.progress.shapes.ShapeDrawer;
import app.collage.operation.Operation;

public class CollageEditFragment extends BaseCollageActivity {

  @Override
  public void onSurfaceChanged(boolean allLoaded) {
    // Type 3 reapplies the current template whenever the surface changes, passing along whether
    // all parts are loaded.
    if (collageType == 3) {
      ((VideoOverlayView) collageView).applyTemplate(
          (ShapeDrawer) layoutListFragment.getCurrentClip(), allLoaded);
    }

    super.onSurfaceChanged(allLoaded);
  }

  @Override
  public void onOverlayUpdated(int index, Operation clip) {
    // Other types only record nothing and fall through to super.
    if (collageType == 1) {
      templateIndex = index;
      ((MixedOverlayView) collageView).setLayout(clip);
      ((MixedOverlayView) collageView).refreshLayout(false);
      ((MixedOverlayView) collageView).requestRender();
    } else if (collageType == 3) {
      templateIndex = index;
      ((VideoOverlayView) collageView).applyTemplate((ShapeDrawer) clip, false);
    }

    super.onOverlayUpdated(index, clip);
  }

  @Override
  protected int getTemplateIndex() {
    // Packs the part count and the template index into one number, e.g. 4 parts and template 2
    // give 402; this assumes the index stays below 100.
    return partUris.length * 100 + templateIndex;
  }

  @Override
  protected void initFragments() {
    super.initFragments();

    // Type 1 gets story items and every other type collage items.
    boolean isStoryView = collageType == 1;
    layoutListFragment = new PlaylistController();
    layoutListFragment.loadClips(isStoryView, partUris.length, templateIndex);
    layoutListFragment.setSelectionListener(this::onOverlayUpdated);
  }

  @Override
  protected void addPreviewView() {
    if (collageType == 1) {
      collageView = new MixedOverlayView(this, playerManager, this, logBuilder);
      ((MixedOverlayView) collageView).setLayout(layoutListFragment.getCurrentClip());
    } else if (collageType == 3) {
      collageView = new VideoOverlayView(this, playerManager, this, logBuilder);
    }

    super.addPreviewView();
  }
}
