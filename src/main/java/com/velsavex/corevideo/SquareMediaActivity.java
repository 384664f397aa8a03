/*
 * Turns the base media editor into a square-canvas editor. It builds layout, background, adjust
 * and filter panels, and each panel's listener passes the user's choice straight to the
 * SquareSurfaceView. Button clicks switch which panel is shown. The square surface view must be
 * assigned before the base surface setup runs. When the surface becomes ready, the background
 * currently chosen in the background panel is applied. A generation request packs that background,
 * the layout index and the video overlays into an intent.
 */
package com.velsavex.corevideo;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velsavex.corephoto.engine.video.overlay.OverlayItem2;
import com.velsavex.corevideo.base.BaseMediaActivity;
import com.velsavex.corevideo.base.fragment.square.FragmentSquareAdjust;
import com.velsavex.corevideo.base.fragment.square.FragmentSquareBg;
import com.velsavex.corevideo.base.fragment.square.FragmentSquareFilter;
import com.velsavex.corevideo.base.fragment.square.FragmentSquareLayout;
import com.velsavex.corevideo.model.item.OverlayItem;
import com.velsavex.corevideo.view.SquareSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SquareMediaActivity extends BaseMediaActivity {

    private FragmentSquareBg bgFragment;
    private Fragment layoutFragment, adjustFragment;

    /**
     * Sets the background on the surface, then requests a redraw. This serves as the background
     * panel's listener and also runs once the surface is ready.
     */
    private void updateBg(int type, int param) {
        ((SquareSurfaceView) mSurfaceView).setBg(type, param);
        requestUpdate();
    }

    public int getDrawMode() {
        return ((SquareSurfaceView) mSurfaceView).getDrawMode();
    }

    public int getLayoutCount() {
        // Returns 0 until the surface view exists, so callers can ask before initSurface has run.
        return mSurfaceView == null ? 0 : ((SquareSurfaceView)mSurfaceView).getLayoutCount();
    }

    @Override
    public void goVideoGenerator(Intent intent) {
        Class<?> cls = getActivityClass(101);
        Class<?> cls2 = getActivityClass(102);
        // The passed intent is replaced by a new one aimed at the class resolved for code 101. The
        // class for code 102 travels as an extra.
        intent = new Intent(this, cls);
        intent.putExtra("INTENT_SERVICE_CLASS", cls2);
        int videoBg = bgFragment.getBgType();
        int videoBgColor = bgFragment.getBgValue();
        intent.putExtra("INTENT_VIDEO_BG_TYPE", videoBg);
        intent.putExtra("INTENT_VIDEO_BG_COLOR", videoBgColor);
        intent.putExtra("INTENT_BLUR_LEVEL", videoBgColor);
        int layoutIndex = ((FragmentSquareLayout)layoutFragment).getCurIndex();
        intent.putExtra("INTENT_LAYOUT_INDEX", layoutIndex);
        List<OverlayItem2> vOverlays = ((SquareSurfaceView)mSurfaceView).getVideoOverlays();
        // Each OverlayItem2 is wrapped in an OverlayItem so the list can be sent as a parcelable
        // array list extra. With no overlays, the extra is an empty list.
        ArrayList<OverlayItem> overlayItems = new ArrayList<>();
        for (OverlayItem2 oi : vOverlays) {
            overlayItems.add(new OverlayItem(oi));
        }
        intent.putParcelableArrayListExtra("INTENT_VIDEO_OVERLAYS", overlayItems);
        super.goVideoGenerator(intent);
    }

    @Override
    protected void initFrags() {
        // Base panels are created first, then the square panels. filterFrag is reassigned below,
        // so the square filter panel replaces the base one.
        super.initFrags();
        // The layout listener ignores params and forwards only the type to the surface.
        layoutFragment = new FragmentSquareLayout();
        ((FragmentSquareLayout) layoutFragment).setListener((params, type) -> ((SquareSurfaceView) mSurfaceView).setLayout(type));
        bgFragment = new FragmentSquareBg();
        bgFragment.setListener(this::updateBg);
        adjustFragment = new FragmentSquareAdjust();
        ((FragmentSquareAdjust) adjustFragment).setListener(new FragmentSquareAdjust.SquareAdjustListener() {
            @Override
            public void rotate(int value) {
                mSurfaceView.rotate(value);
            }

            @Override
            public void flipVertical(int value) {
                mSurfaceView.flipVertical(value);
            }

            @Override
            public void flipHorizontal(int value) {
                mSurfaceView.flipHorizontal(value);
            }

            @Override
            public void toggleDrawMode(int value) {
                mSurfaceView.toggleDrawMode(value);
            }
        });

        // Filter changes go to the square surface together with the LUT index.
        filterFrag = new FragmentSquareFilter();
        ((FragmentSquareFilter)filterFrag).setListener((type, param, lutIndex) -> ((SquareSurfaceView) mSurfaceView).setFilter(type, param, lutIndex));
    }


    @Override
    protected void initSurface() {
        // Assigned before the super call so the base setup works on this square view.
        mSurfaceView = new SquareSurfaceView(this, this, logInfo);
        super.initSurface();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The editor opens on the menu panel.
        curFrag = menuFragment;
        updateFragment();
    }

    @Override
    public void onBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_editor_bg) {
            // updateFragment runs only when a different panel is chosen, so tapping the open
            // panel's button again does nothing here.
            if (curFrag != bgFragment) {
                curFrag = bgFragment;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_adjust) {
            if (curFrag != adjustFragment) {
                curFrag = adjustFragment;
                updateFragment();
            }
        } else if (id == R.id.btn_editor_layout) {
            if (curFrag != layoutFragment) {
                curFrag = layoutFragment;
                updateFragment();
            }
        }
        // The base class also handles the click, including clicks on these three buttons.
        super.onBtnClick(v);
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surface) {
        super.onSurfaceReady(surface);
        // Reapplies the background panel's current type and value once the surface can render.
        updateBg(bgFragment.getBgType(), bgFragment.getBgValue());
    }

}
