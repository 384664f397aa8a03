/*
 * Video collage editor for free-curve layouts. It builds the layout fragment in its second mode,
 * with one part per input path. It casts every layout from the fragment to FreeCurveLayout and
 * gives it to a CollageSSurfaceView: with true when the surface changes, and with false when the
 * user picks another layout.
 */
package com.velsavex.corevideo;

import com.velsavex.corephoto.operation.collage.BgOperation;
import com.velsavex.corephoto.operation.collage.layout.curve.FreeCurveLayout;
import com.velsavex.corevideo.base.BaseCollageActivity;
import com.velsavex.corevideo.base.fragment.collage.FragmentCollageLayout;
import com.velsavex.corevideo.surface.CollageSSurfaceView;

public class CollageSVideoActivity extends BaseCollageActivity {
    @Override
    protected void initFrags() {
        super.initFrags();

        layoutFrag = new FragmentCollageLayout();
        layoutFrag.init(false, mPaths.length, mTemplateIndex);
        layoutFrag.setListener(((layoutIndex, layout) -> updateLayout(layoutIndex, layout)));
    }

    @Override
    protected void initSurface() {
        mSurfaceView = new CollageSSurfaceView(this, this, logInfo);
        super.initSurface();
    }

    @Override
    public void onSurfaceChanged(boolean isCreated)
    {
        // The layout is reapplied each time the surface changes, before the base class reacts.
        FreeCurveLayout layout = (FreeCurveLayout)layoutFrag.getLayout();
        ((CollageSSurfaceView)mSurfaceView).setLayout(layout, true);

        super.onSurfaceChanged(isCreated);
    }

    @Override
    public void updateLayout(final int index, BgOperation  bg) {
        FreeCurveLayout layout = (FreeCurveLayout) bg;

        // Kept so `getLayoutIndex` reflects the latest pick.
        this.mTemplateIndex = index;
        ((CollageSSurfaceView)mSurfaceView).setLayout(layout, false);

        super.updateLayout(index, layout);
    }

    @Override
    protected int getLayoutIndex() {

        // Combines part count and template into one number. For example, 3 paths and template 7
        // give 307, which stays distinct while the template index is below 100.
        return mPaths.length * 100 + mTemplateIndex;
    }
}
