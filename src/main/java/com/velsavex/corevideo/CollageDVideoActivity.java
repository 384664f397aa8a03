/*
 * Video collage editor for the non-free-curve layouts. It builds the layout fragment in its first
 * mode, with one part per input path and the chosen template. It then hands the fragment's current
 * layout to a CollageDSurfaceView, and forwards each later layout pick to that surface before the
 * base class handles it.
 */
package com.velsavex.corevideo;

import com.velsavex.corephoto.operation.collage.BgOperation;
import com.velsavex.corevideo.base.BaseCollageActivity;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageLayout;
import com.velsavex.corevideo.surface.CollageDSurfaceView;

public class CollageDVideoActivity extends BaseCollageActivity {
    @Override
    protected void initFrags() {
        super.initFrags();

        layoutFrag = new FragmentCollageLayout();
        layoutFrag.init(true, mPaths.length, mTemplateIndex);
        layoutFrag.setListener(((layoutIndex, layout) -> updateLayout(layoutIndex, layout)));
    }

    @Override
    protected void initSurface() {
        // Reads `layoutFrag`, so `initFrags` must already have built it. The surface is set up
        // before the base `initSurface` runs.
        mSurfaceView = new CollageDSurfaceView(this, this, logInfo);
        ((CollageDSurfaceView)mSurfaceView).setLayout(layoutFrag.getLayout());
        super.initSurface();
    }

    @Override
    public void updateLayout(final int index, BgOperation layout)
    {
        ((CollageDSurfaceView)mSurfaceView).setLayout(layout);
        ((CollageDSurfaceView)mSurfaceView).setActive(false);
        ((CollageDSurfaceView)mSurfaceView).refresh();

        super.updateLayout(index, layout);
    }
}
