/*
 * Thumbnail grid whose items come only from loadClips: story or collage items for a part count,
 * with the selection moved to a template index when it is in range.
 */
package app.collage.fragment;

import app.collage.data.template.ListFactory;
import app.collage.operation.Operation;
import app.trim.grid.ThumbnailGridFragment;

public class PlaylistController extends ThumbnailGridFragment {

  /**
   * Needs loadClips to have run and selectedIndex to be a valid position in items.
   */
  public Operation getCurrentClip() {
    return items.get(selectedIndex);
  }

  @Override
  protected void loadItems() {
  }

  public void loadClips(boolean isStoryMode, int numOfParts, int templateIndex) {
    if (isStoryMode) {
      items = ListFactory.createStoryItems(numOfParts);
    } else {
      items = ListFactory.createCollageItems(numOfParts);
    }

    // An out-of-range index keeps the previous selection, e.g. an index of 7 with 5 items.
    if (templateIndex < items.size()) {
      selectedIndex = templateIndex;
    }
  }
}
