/*
 * onCreate builds a FramePreviewer from the hosting activity and routes each frame it produces to
 * drawFrame, which converts the YUV image into one reused bitmap, stretches it over the surface
 * and posts progress to the bar. After the first layout the root is fitted to the activity's
 * aspect ratio; surfaceChanged starts the previewer on its own thread once the surface matches
 * that ratio within 0.01. surfaceDestroyed stops the previewer, and onDestroy destroys it and
 * recycles the bitmap.
 */
package app.collage.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.base.StyleIds;
import app.collage.base.BaseCollageActivity;
import app.collage.ui2.ColorIds;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ResourceIds;
import app.collage.ui2.ViewIds;
import app.log.AppLog;
import app.collage.catalog.GradientCatalog;
import app.util2.CrashReporter;
import app.video.progress.ProgressBarView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.android.jni.YuvImage;
import media.ffplayer.FramePreviewer;

/**
 * Draws the previewer's frames onto a surface and shows its progress.
 */
public class PreviewFragment extends Fragment implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private FramePreviewer previewer;

    /**
     * Keeps startPlayer to one call per surface; surfaceCreated resets it.
     */
    private boolean started;
    private float aspectRatio;

    /**
     * Surface size captured when playback starts; drawFrame uses it as the destination rectangle.
     */
    private int videoWidth;
    private int videoHeight;

    private ProgressBarView progressBar;

    /**
     * Allocated at the first frame's size and reused for later frames.
     */
    private Bitmap frameBitmap;

    /**
     * The previewer is sized to the surface and then run as a Runnable on a new thread; any
     * exception while starting is reported to CrashReporter and shown as a centred toast.
     */
    private void startPlayer() {
        if (previewer == null) {
            return;
        }

        try {
            previewer.initWithSize(videoWidth, videoHeight);
            new Thread(previewer).start();

            // The preview dialog opens only when getContext() is non-null.
            if (previewer.isPreviewEnabled() && getContext() != null) {
                // Canceling this dialog releases the previewer's wait on it, while OK calls
                // reportPreview and dismisses.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), StyleIds.styleDefault);
                builder.setTitle(ResourceIds.preview_dialog_title);
                builder.setMessage(Html.fromHtml(previewer.getPreviewHtml()));
                builder.setOnCancelListener(this::onDialogCancel);
                builder.setPositiveButton(android.R.string.ok, this::onErrorDialogClick);
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();

            CrashReporter.reportException(e);
            Toast msg = Toast.makeText(getContext(), "Error to play", Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
        }
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        if (previewer != null) {
            previewer.releasePreviewWait();
        }
    }

    private void onErrorDialogClick(DialogInterface dialogInterface, int which) {
        if (previewer != null) {
            previewer.reportPreview();
        }

        dialogInterface.dismiss();
    }

    private void updateProgress(float progress) {
        // Progress is scaled by 100 and truncated, so 0.375 becomes 37.
        progressBar.setProgress((int) (progress * 100));
    }

    private void drawFrame(YuvImage yuvImage, float progress) {
        // Only the bar update is posted to the UI thread; locking and drawing the surface happen
        // on the calling thread.
        getActivity().runOnUiThread(() -> updateProgress(progress));

        Canvas canvas = surfaceHolder.lockCanvas();

        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(yuvImage.getWidth(), yuvImage.getHeight(), Bitmap.Config.ARGB_8888);
        }

        // lockCanvas may return null when the surface is not available, in which case the frame is
        // skipped.
        if (canvas != null) {
            yuvImage.fillBitmap(frameBitmap);

            // A null source rectangle draws the whole bitmap, stretched to videoWidth by
            // videoHeight.
            canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, videoWidth, videoHeight), null);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_preview, container, false);

        SurfaceView surfaceView = root.findViewById(ViewIds.surface_view);
        surfaceView.getHolder().addCallback(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setZOrderMediaOverlay(true);

        progressBar = root.findViewById(ViewIds.progress_bar);

        // Runs once, after the root has a real size, fitting the surface into the full width and
        // 70% of the height at the activity's aspect ratio.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = root.getWidth();
                        int height = root.getHeight();

                        AppLog.debugWithTag("FragmentPreview", "onGlobalLayout() width:" + width + " height:" + height);

                        GradientCatalog.fitView((ViewGroup) root, width, height * 0.7F, aspectRatio, surfaceView);
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        AppLog.debugWithTag("FragmentPreview", "onGlobalLayout() adjusted width:" + surfaceView.getWidth() + " height:" + surfaceView.getHeight());
                    }
                });

        return root;
    }

    @Override
    public void onDestroy() {
        AppLog.debugWithTag("FragmentPreview", "onDestroy()");

        super.onDestroy();

        // The previewer and bitmap are released after super.onDestroy; surfaceDestroyed has
        // already stopped the previewer if the surface went first.
        if (previewer != null) {
            previewer.destroy();
            previewer = null;
        }

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.debugWithTag("FragmentPreview", "surfaceChanged() width:" + width + " height:" + height);
        // Each size change first fills the surface with the accent colour.
        Canvas canvas = surfaceHolder.lockCanvas();

        canvas.drawColor(getResources().getColor(ColorIds.accentColor));
        surfaceHolder.unlockCanvasAndPost(canvas);

        float videoAspect = width * 1.0f / height;

        // With aspectRatio 1.0, a 1080x1080 surface passes; 1080x1920 gives 0.5625 and returns
        // without starting, waiting for a later change.
        if (Math.abs(aspectRatio - videoAspect) >= 0.01) {
            AppLog.debugWithTag("FragmentPreview", "not perfect size, return.");
            return;
        }

        if (started) {
            return;
        }

        started = true;

        this.videoWidth = width;
        this.videoHeight = height;

        startPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.debugWithTag("FragmentPreview", "surfaceCreated()");
        // A new surface clears the flag so the next matching surfaceChanged calls startPlayer
        // again.
        started = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.debugWithTag("FragmentPreview", "surfaceDestroyed()");
        if (previewer != null) {
            previewer.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseCollageActivity activity = (BaseCollageActivity) getActivity();
        // Requires the host to be a BaseCollageActivity; the ratio is read here because
        // onCreateView's layout fitting and surfaceChanged both use it.
        aspectRatio = activity.getAspectRatio();

        previewer = new FramePreviewer(activity);
        previewer.setFrameCallback(this::drawFrame);
    }
}
