package app.trim.grid;

import app.collage.catalog.GradientCatalog;

/**
 * Thumbnail grid fragment whose items come from {@link GradientCatalog}.
 */
public class DefaultGridFragment extends ThumbnailGridFragment {

    @Override
    protected void loadItems() {
        // Runs only while items is still null; see the base class onCreate. The editor's ratio
        // panel: the selected index is the draft's ratioIndex into the same list.
        items = GradientCatalog.getAspectOperations();
    }

    /**
     * Sets the selected index without refreshing the grid.
     *
     * @param index The index to select in the grid.
     */
    public void setSelectedIndex(int index) {
        // onCreateView scrolls to selectedIndex, so set this before the view exists.
        selectedIndex = index;
    }
}
