/*
 * Grid of collage layouts for a given photo count: init loads the overlay or plain set and selects
 * layoutId, and getLayout returns the selected entry. Ops come from init rather than populateOps,
 * so init must run before getLayout.
 */
package com.velsavex.corevideo.base.fragment.collage;

import com.velsavex.corephoto.model.op.BgOperation;
import com.velsavex.corephoto.support.layout.CollageLayoutRepository;
import com.velsavex.corevideo.base.fragment.base.FragmentGrid;

public class FragmentCollageLayout extends FragmentGrid {
    @Override
    protected void populateOps() {
    }

    public void init(boolean isOverlay, int photoCount, int layoutId) {
        if (isOverlay) {
            ops = CollageLayoutRepository.getOverlayLayouts(photoCount);
        } else {
            ops = CollageLayoutRepository.getLayouts(photoCount);
        }

        // An out-of-range layoutId leaves the current index unchanged.
        if (layoutId < ops.size()) {
            curIndex = layoutId;
        }
    }

    public BgOperation getLayout() {
        return ops.get(curIndex);
    }
}
