package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.base2.FreshPreferences;
import app.collage.gl.MixedGlSurfaceView;
import app.editor.overlay2.VideoOverlayView;
import app.editor.overlay2.widget.item.ClipItem;
import app.media.model.ImageModel;
import app.media.util3.DraftUtils;
import app.overlay.OverlayRegion;
import collage.draft.model.CollageDraft;
import com.android.jni.FrameRecorder;
import com.android.jni.VideoCodec;
import com.android.jni.YuvImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video collage editor under Robolectric. There is no GL surface, so the renderer callbacks
 * are called as the GL thread would call them; queued GL work runs on the view's own GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CollageVideoActivityTest {

    /** A GL10 whose calls do nothing, as GLES20's do here. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadLibraries() {
        for (String lib : new String[]{"avutil", "avcodec", "avformat", "swscale", "yuv", "ffmpeg"}) {
            System.loadLibrary(lib);
        }
    }

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // VideoCollageApp fills these; the screens themselves needn't exist here.
        ActivityRefs.photoPickerActivity = Activity.class;
        ActivityRefs.videoGeneratorActivity = Activity.class;
        ActivityRefs.collageVideoService = Service.class;
    }

    @Test
    public void twoPickedCellsSwappedReachTheExportDraftInTheirNewPlaces() throws Exception {
        Uri video = recordVideo();
        Uri photo = png();
        CollageVideoActivity activity = open(new Intent());
        VideoOverlayView view = preview(activity);

        fill(activity, video, photo);
        assertEquals(video, ((ClipItem) view.getOverlays().get(0)).getUri());

        // Tap the first cell, choose Move in its panel, then tap the second cell.
        tapCell(view, 0);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.edit_button).performClick();
        tapCell(view, 1);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), export.getComponent().getClassName());
        assertEquals(Service.class, export.getSerializableExtra("INTENT_SERVICE_CLASS"));
        CollageDraft draft = export.getParcelableExtra("INTENT_PARAMS");
        assertEquals(3, draft.collageType);
        assertEquals(200, draft.layoutIndex);
        List<OverlayRegion> parts = draft.videoParts;
        assertEquals(2, parts.size());
        assertEquals(photo, parts.get(0).getUri());
        assertEquals(false, parts.get(0).isEnabled());
        assertEquals(video, parts.get(1).getUri());
        assertEquals(true, parts.get(1).isEnabled());
        assertEquals(1000, parts.get(1).getLineIndex());
    }

    @Test
    public void leavingSavesTheDraftAndReopeningItRestoresTheCells() throws Exception {
        Uri video = recordVideo();
        Uri photo = png();
        CollageVideoActivity activity = open(new Intent());
        VideoOverlayView view = preview(activity);
        fill(activity, video, photo);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Save: the frame is captured as the thumbnail, then the draft is written beside it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        view.onDrawFrame(GL);
        view.onDrawFrame(GL);
        List<Pair<CollageDraft, File>> drafts = DraftUtils.loadDrafts(activity);
        for (int i = 0; i < 100 && drafts.isEmpty(); i++) {
            Thread.sleep(100);
            drafts = DraftUtils.loadDrafts(activity);
        }
        assertEquals(1, drafts.size());
        CollageDraft saved = drafts.get(0).first;
        assertTrue(new File(Uri.parse(saved.thumbnailPath).getPath()).exists());

        CollageVideoActivity reopened = open(new Intent()
                .putExtra("INTENT_DRAFT", saved)
                .putExtra("INTENT_DRAFT_PATH", drafts.get(0).second.getAbsolutePath()));
        VideoOverlayView restored = preview(reopened);
        assertEquals(video, ((ClipItem) restored.getOverlays().get(0)).getUri());
        assertTrue(((ClipItem) restored.getOverlays().get(0)).hasVideo());
        assertEquals(photo, ((ClipItem) restored.getOverlays().get(1)).getUri());
    }

    /** Picks a video and a photo; the picker covered the editor, so its surface comes back after. */
    private static void fill(Activity activity, Uri video, Uri photo) throws InterruptedException {
        activity.findViewById(R.id.btn_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("ACTION_PICK_MIX", pick.getAction());
        assertEquals(2, pick.getIntExtra("INTENT_PICK_MAX_NUM", 0));
        ArrayList<ImageModel> picked = new ArrayList<>();
        picked.add(model(video, 1));
        picked.add(model(photo, 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", picked));
        preview(activity);
    }

    private CollageVideoActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", 3)
                .putExtra("INTENT_NUM_OF_PARTS", 2)
                .putExtra("INTENT_TEMPLATE_INDEX", 0);
        CollageVideoActivity activity = Robolectric.buildActivity(CollageVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The editor's preview, with its surface created and sized as the GL thread would. */
    private static VideoOverlayView preview(Activity activity) throws InterruptedException {
        VideoOverlayView view = (VideoOverlayView) ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        view.onSurfaceCreated(GL, null);
        view.onSurfaceChanged(GL, 600, 600);
        glIdle(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private static void glIdle(MixedGlSurfaceView view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static void tapCell(VideoOverlayView view, int index) {
        RectF cell = view.getLayout().getCellRect(index);
        float x = cell.centerX() * 600;
        float y = cell.centerY() * 600;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ImageModel model(Uri uri, int mediaType) {
        ImageModel model = new ImageModel();
        model.uri = uri;
        model.mediaType = mediaType;
        return model;
    }

    private Uri png() throws Exception {
        File file = tmp.newFile("photo.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** One second of video without sound. */
    private Uri recordVideo() {
        File file = new File(tmp.getRoot(), "clip.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(file.getPath(), false, 64, 48, 10, VideoCodec.H264);
        YuvImage frame = YuvImage.create(64, 48);
        for (int i = 0; i < 10; i++) {
            frame.fillColor(Color.BLUE);
            recorder.recordFrame(i * 100000L, frame);
        }
        recorder.flush();
        recorder.release();
        frame.release();
        return Uri.fromFile(file);
    }
}
