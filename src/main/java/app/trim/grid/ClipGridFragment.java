package app.trim.grid;

import app.collage.ui.BaseVideoUiActivity;

/**
 * Thumbnail grid fragment whose items are the operations of the hosting activity.
 */
public class ClipGridFragment extends ThumbnailGridFragment {

    @Override
    protected void loadItems() {
        // The list is taken from the host, so the host must be a BaseVideoUiActivity.
        items = ((BaseVideoUiActivity) getActivity()).getOperations();
    }
}
