package app.collage.fragment;

import c.h.a.c.a0.e.ListFactory;
import app.collage.operation.Operation;
import app.trim.grid.ThumbnailGridFragment;

public class PlaylistController extends ThumbnailGridFragment {

  public Operation getCurrentClip() {
    return items.get(selectedIndex);
  }

  /**
   * Left empty; items are filled only by loadClips.
   */
  @Override
  protected void loadItems() {
  }

  public void loadClips(boolean isStoryMode, int numOfParts, int templateIndex) {
    if (isStoryMode) {
      items = ListFactory.createStoryItems(numOfParts);
    } else {
      items = ListFactory.createCollageItems(numOfParts);
    }

    // An index at or beyond the list size keeps the previous selection.
    if (templateIndex < items.size()) {
      selectedIndex = templateIndex;
    }
  }
}
