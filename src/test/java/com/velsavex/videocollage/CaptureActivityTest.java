/*
 * Tests the camera screen's two ways of recording: a tap to start and a tap to stop, and held
 * presses that each add a segment. open starts the screen with an output path and brings the
 * camera surface up by hand. drawUntil then keeps drawing frames and advancing the looper until a
 * condition holds or ten real seconds pass. Both tests end by checking that the activity returns
 * RESULT_OK with the output file's URI.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.base2.AppPreferences;
import app.base2.BaseApp;
import app.base2.FreshPreferences;
import com.bramerel.app.video.widget.record.CameraRecordView;
import com.bramerel.app.video.widget.record.CameraVideoListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The camera screen under Robolectric: ShadowCamera is the device's camera, the encoders are
 * Robolectric's MediaCodec and the surface's renderer calls are made here as the GL thread would
 * make them, while the recorder's queued work runs on the view's own GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CaptureActivityTest {

    private static final GL10 GL = EditorScreen.GL;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File out;
    private Activity activity;
    private CameraRecordView view;

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        // Permissions are granted up front, and ShadowCamera then reports one back-facing camera
        // at id 0, mounted at 90 degrees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Only a path is set here; the segment test checks at the end that the file exists after
        // import.
        out = new File(folder.getRoot(), "camera.mp4");
    }

    /** Opens the screen as the video editor does, and brings its camera surface up. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("INTENT_OUT_PATH", out.getPath())
                .putExtra("INTENT_DONE_TO_FINISH", true);
        activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // 200 ms of looper time lets posted setup run before the camera view is taken as the
        // container's first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view = (CameraRecordView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        view.onSurfaceCreated(GL, null);
        // A 720 x 720 surface, then one frame, then an idle for the work it posts.
        view.onSurfaceChanged(GL, 720, 720);
        view.onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames (each one feeds the recorder) until the condition holds. */
    private void drawUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time, because the recorder's queued work runs on another thread;
        // each pass draws, advances the looper 20 ms and sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            view.onDrawFrame(GL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void aTapRecordsAndASecondTapHandsTheVideoBack() throws Exception {
        open();
        View record = activity.findViewById(R.id.camera_capture);
        TextView timer = activity.findViewById(R.id.camera_timer_text);
        record.performClick();
        // The timer shows text only after frames are drawn following the click, hence the wait.
        drawUntil(() -> timer.getVisibility() == View.VISIBLE && timer.getText().length() > 0);
        // The first tick is 100 ms: "00.1 s", not "00.01 s".
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("\\d\\d\\.\\d s"));
        record.performClick();
        // The second tap stops the recording; once the activity is finishing, its result has been
        // set.
        drawUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
    }

    /** Holds the record button down past the long-press time, records a second, lets go. */
    private void holdRecord(View undo) throws InterruptedException {
        View record = activity.findViewById(R.id.camera_capture);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the looper by the long-press timeout lets the long press fire while the button
        // is still down; undo must stay hidden while recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertFalse(undo.isShown());
        long start = System.currentTimeMillis();
        // Records for a little over a second of real time, drawing frames throughout.
        drawUntil(() -> System.currentTimeMillis() - start > 1100);
        // The up event reuses the down time, so both events belong to one gesture.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The undo control appears once the segment is closed.
        drawUntil(undo::isShown);
    }

    @Test
    public void heldSegmentsLoseTheLastOneToUndoAndTheRestIsHandedBack() throws Exception {
        // Set before open, so the screen is created with it already true.
        AppPreferences.getCurrent().putBoolean("PREF_SEG_CAPTURE", true);
        open();
        View undo = activity.findViewById(R.id.camera_undo_layout);
        holdRecord(undo);
        holdRecord(undo);
        // This is the view's own list: the size check after undo reads the same object.
        List<Uri> segments = ((CameraVideoListView) view).getVideoPaths();
        assertEquals(2, segments.size());
        File first = new File(segments.get(0).getPath());
        File second = new File(segments.get(1).getPath());
        ProgressBar bar = (ProgressBar) ((ViewGroup) activity.findViewById(R.id.camera_progress)).getChildAt(0);
        int both = bar.getProgress();

        // Undo removes the last segment: its file is deleted and the first stays.
        activity.findViewById(R.id.camera_undo).performClick();
        assertEquals(1, segments.size());
        assertFalse(second.exists());
        assertTrue(first.exists());
        // About one of the two segments' share of the bar (1000 for 30 s) is left.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < both);
        // Undo stays visible while a segment remains.
        assertTrue(undo.isShown());

        // Import hands back what remains, with the output file now present.
        activity.findViewById(R.id.camera_import).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
        assertTrue(out.exists());
    }
}
