/*
 * Records on a single click: it hides the segment progress bar, sets the control layout's top
 * margin from BaseApp.scaleDensity of 5, and sends record button clicks to onMenuItemSelected
 * using the button's own view id.
 */
package app.ui.helper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.base2.BaseApp;
import app.camera.activity.CameraActivity;
import app.ui.helper.video.RecordVideoFragment;
import app.ui.res.CameraIds;

public class SimpleCameraHelper extends RecordVideoFragment {

    public SimpleCameraHelper(CameraActivity activity) {
        super(activity);
    }

    private void dispatchClick(View view) {
        int id = view.getId();
        onMenuItemSelected(id);
    }

    @Override
    protected void setupZoom() {
        super.setupZoom();

        // The progress bar is hidden because segments are not tracked in this mode.
        View progressLayout = rootView.findViewById(CameraIds.progressLayout);
        progressLayout.setVisibility(View.GONE);

        FrameLayout controlLayout = rootView.findViewById(CameraIds.controlLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();

        params.topMargin = (int) BaseApp.scaleDensity(activity, 5);
        controlLayout.setLayoutParams(params);
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        // The click listener is attached only after the base class sets up recordButton.
        recordButton.setOnClickListener(view -> dispatchClick(view));
    }
}
