/*
 * Drives the video recording controls of the camera screen over a CameraRecordView. selectTimer
 * toggles between startRecording and stopRecording using the recording flag. Recorder status
 * arrives through onRecordStatus and is moved to the UI thread, where handleRecordStatus swaps
 * icons, hides or shows the flash and camera-switch buttons, and runs an elapsed-time counter.
 * When recording stops or aborts, the output URI is either returned to the calling activity or
 * published and opened in a video player. initOnFirstSurface picks the output URI, and
 * restoreMainMenu inflates the controls these methods use.
 */
package app.ui.helper.video;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.activity.CameraActivity;
import camera.ui.CaptureUiHelper;
import app.base2.ActivityRefs;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.log.AppLog;
import com.bramerel.app.video.widget.record.CameraRecordView;
import app.ui.res.ActivityLayoutRes;
import app.ui.res.CameraIds;
import app.ui.res.ControlViewRes;
import app.ui.res.ContentLayoutRes;
import app.util.FileUtils;
import app.util2.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoFragment extends CaptureUiHelper implements GlListener {
    private Timer timer;
    private long elapsedMillis;
    private TextView timerText;
    /**
     * True between startRecording and stopRecording, and also cleared when an abort status
     * arrives. selectTimer reads it to pick the next action.
     */
    private boolean recording;
    protected Uri outputUri;
    protected ImageButton recordButton;
    private ImageButton flashButton2;
    private ImageButton switchCameraButton;
    private Drawable placeholderDrawable;
    private int accentColor;

    public RecordVideoFragment(CameraActivity activity) {
        super(activity);
    }

    /**
     * Runs on the UI thread. resetView runs for every status first. Status 2 is started, 3 is
     * aborted and 4 is stopped; any other value only resets the controls.
     */
    private void handleRecordStatus(final int status) {
        resetView();
        switch (status) {
            default:
                break;

            case 2: // recording started
                onRecordingStarted();
                break;

            case 3: // recording aborted
                recording = false;
                onRecordingAborted();
                break;

            case 4: // recording stopped
                onRecordingStopped();
                break;
        }
    }

    /**
     * outputUri is set in initOnFirstSurface, either from the intent or from the default movie
     * location.
     */
    private void startRecording() {
        ((CameraRecordView) glView).startRecording(outputUri);
        updateIcons();
        // The flag is set after the view call, so a start that throws leaves it false.
        recording = true;
    }

    // ****************************************************************************************************************
    // OVERRIDDEN

    @Override
    public void applyEnabledOperations() {
        // Restores the previous state first, then replaces both the overlay and the asset with
        // random picks before applying them.
        popState();
        currentItem = pickRandomItem(overlayList);
        currentAsset = pickRandomItem(assetList);
        applyOperation();
    }

    @Override
    public void applyOperation() {
        glView.setOperation(currentItem, currentAsset);
    }

    @Override
    public void selectTimer() {
        if (!recording) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    @Override
    public void updateIcons() {
        if (rootView != null) {
            rootView.findViewById(CameraIds.iconsView).setVisibility(View.GONE);
        }
    }

    protected void finishWithResult(Uri outputUri) {
        if (finishWhenDone) {
            Intent data = new Intent();
            data.setData(outputUri);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            openPreview(this.outputUri);
        }
    }

    protected void openPreview(Uri outputUri) {
        try {
            // A failure to publish is reported, but the player is still started with the same URI.
            FileUtils.publishOutputUri(outputUri, log);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }

        Intent intent = new Intent(activity, ActivityRefs.videoPlayerActivity);
        intent.setData(outputUri);
        activity.startActivity(intent);
    }

    @Override
    public void onItemSelected(int index) {
        Operation item = currentItems.get(index);
        // In mode 1 the chosen operation also becomes the current overlay before the base class
        // handles the selection.
        if (currentMode == 1) {
            currentItem = item;
        }
        super.onItemSelected(index);
    }

    protected void onRecordingAborted() {
        // An abort ends the same way as a normal stop, so the output still goes through
        // finishWithResult.
        onRecordingStopped();
    }

    protected void onRecordingStarted() {
        recordButton.setImageResource(ControlViewRes.previewView);
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.GONE);
        }
        if (flashButton2 != null) {
            flashButton2.setVisibility(View.GONE);
        }

        if (timerText != null) {
            timerText.setVisibility(View.VISIBLE);

            // A new Timer is made on every start, and onRecordingStopped cancels it.
            timer = new Timer();
            elapsedMillis = 0;
            timer.schedule(new TimerTask() {
                private void updateText() {
                    // For example, 12300 ms shows as "12.3 s".
                    timerText.setText(String.format("%02d.%d s", elapsedMillis / 1000, (elapsedMillis % 1000) / 100));
                }

                @Override
                public void run() {
                    // Runs on the timer's own thread every 100 ms, the first time with no delay,
                    // so the first display reads 00.1 s. The text itself is set on the UI thread.
                    elapsedMillis += 100;

                    activity.runOnUiThread(() -> updateText());
                }
            }, 0, 100);
        }
    }

    protected void onRecordingStopped() {
        recordButton.setImageResource(ControlViewRes.recordButton);
        if (flashButton2 != null) {
            flashButton2.setVisibility(View.VISIBLE);
        }
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        if (timerText != null) {
            timerText.setVisibility(View.GONE);

            // timer is only created when timerText exists, so cancelling inside this check covers
            // every started timer.
            if (timer != null) {
                timer.cancel();
            }
        }

        finishWithResult(outputUri);
    }

    protected void stopRecording() {
        ((CameraRecordView) glView).stopRecording();
        updateIcons();
        recording = false;
    }

    // ****************************************************************************************************************
    // OVERRIDDEN

    @Override
    protected void onInitView() {
        // startRecording and stopRecording cast glView back to this type.
        glView = new CameraRecordView(activity, this, log);
    }

    public void onStatusChanged(int status) {
    }

    @Override
    public void onRecordStatus(final int status) {
        AppLog.debugWithTag("CameraBaseHelper", "onRecordChange() status:" + status);
        // Status may arrive off the UI thread, so handling is posted to the UI thread, where the
        // view changes must happen.
        activity.runOnUiThread(() -> handleRecordStatus(status));
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        placeholderDrawable = activity.getResources().getDrawable(ControlViewRes.recordPlaceholder);
        accentColor = activity.getResources().getColor(ContentLayoutRes.mainLayout);

        this.recordButton = activity.findViewById(CameraIds.recordButton);

        // overlayList must not be empty here. assetList may be empty, and then currentAsset is
        // null.
        currentItem = overlayList.get(0);
        currentAsset = assetList.size() > 0 ? assetList.get(0) : null;

        Intent intent = activity.getIntent();
        if (intent != null) {
            // The extra overrides the output path only when it is present and not null.
            if (intent.hasExtra("INTENT_OUT_PATH")) {
                String outPath = intent.getStringExtra("INTENT_OUT_PATH");
                if (outPath != null) {
                    outputUri = Uri.fromFile(new File(outPath));
                }
            }
        }

        // Otherwise a default movie URI is used, though a value set by an earlier call is kept.
        if (outputUri == null) {
            outputUri = FileUtils.getMovieUri("output_video_camera");
        }
    }

    @Override
    protected void restoreMainMenu() {
        activity.showMenu(menuPanel);
        if (activity.getToolPanel() != null) {
            activity.getToolPanel().setVisible(false);
        }
        menuPanel.setOffset(0, 0);

        // The temporary LinearLayout only supplies layout parameters. With attachToRoot false, the
        // view is added to container on the next line.
        rootView = activity.getLayoutInflater().inflate(ActivityLayoutRes.cameraActivityTheme, new LinearLayout(activity), false);
        container.addView(rootView);

        flashButton2 = rootView.findViewById(CameraIds.flashButton);
        switchCameraButton = rootView.findViewById(CameraIds.switchCameraButton);

        timerText = rootView.findViewById(CameraIds.timerText);
        timerText.setVisibility(View.GONE);

        rootView.findViewById(CameraIds.iconsView).setVisibility(View.GONE);
        rootView.findViewById(CameraIds.optionsView).setVisibility(View.GONE);
        rootView.findViewById(CameraIds.extraView).setVisibility(View.GONE);
    }

    @Override
    public void onMenuItemSelected(int animationId) {
        // these two actions are ignored while recording video
        if (animationId != CameraIds.ignoredAction && animationId != CameraIds.ignoredAction2) {
            super.onMenuItemSelected(animationId);
        }
    }
}
