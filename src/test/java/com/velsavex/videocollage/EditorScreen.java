package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.base2.ActivityRefs;
import app.base2.FreshPreferences;
import app.collage.gl.MixedGlSurfaceView;
import app.editor.overlay2.VideoOverlayView;
import app.media.model.ImageModel;
import com.android.jni.FrameRecorder;
import com.android.jni.VideoCodec;
import com.android.jni.YuvImage;
import recorder.wav.WavWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video collage editor as the tests drive it. There is no GL surface under Robolectric, so
 * the renderer callbacks are called as the GL thread would call them; queued GL work runs on the
 * view's own GL thread.
 */
public final class EditorScreen {

    /** A GL10 whose calls do nothing, as GLES20's do here. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    /** In the order VideoCollageApp loads them. */
    public static void loadLibraries() {
        for (String lib : new String[]{"avutil", "avcodec", "avformat", "swscale", "yuv", "ffmpeg"}) {
            System.loadLibrary(lib);
        }
    }

    /** Fresh preferences, storage granted, and stand-ins for the screens the editor starts. */
    static void prepare() throws ReflectiveOperationException {
        FreshPreferences.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // VideoCollageApp fills these; the screens themselves needn't exist here.
        ActivityRefs.photoPickerActivity = Activity.class;
        ActivityRefs.videoGeneratorActivity = Activity.class;
        ActivityRefs.collageVideoService = Service.class;
    }

    /** The editor on the first shape of the intent's part count, two by default, as the template picker opens it. */
    static CollageVideoActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CollageVideoActivity.class)
                .putExtra("INTENT_COLLAGE_TYPE", 3)
                .putExtra("INTENT_NUM_OF_PARTS", intent.getIntExtra("INTENT_NUM_OF_PARTS", 2))
                .putExtra("INTENT_TEMPLATE_INDEX", 0);
        CollageVideoActivity activity = Robolectric.buildActivity(CollageVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The editor's preview, with its surface created and sized. */
    static VideoOverlayView preview(Activity activity) throws Exception {
        VideoOverlayView view = (VideoOverlayView) ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildAt(0);
        // On a device these callbacks run on the GL thread, after the work queued there.
        onGl(view, () -> {
            view.onSurfaceCreated(GL, null);
            view.onSurfaceChanged(GL, 600, 600);
        });
        settle(view);
        return view;
    }

    /** Runs the work on the view's GL thread, after the work queued there, and waits for it. */
    static void onGl(MixedGlSurfaceView view, Runnable work) throws Exception {
        FutureTask<Void> task = new FutureTask<>(work, null);
        view.queueEvent(task);
        task.get(10, TimeUnit.SECONDS);
    }

    /** Runs the work queued on the GL thread and what it hands to the main thread, until neither has any left. */
    static void settle(MixedGlSurfaceView view) throws Exception {
        for (onGl(view, () -> { }); !shadowOf(Looper.getMainLooper()).isIdle(); onGl(view, () -> { })) {
            ShadowLooper.idleMainLooper();
        }
    }

    /** Picks a video and a photo; the picker covered the editor, so its surface comes back after. */
    static void fill(Activity activity, Uri video, Uri photo) throws Exception {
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

    static void tapCell(VideoOverlayView view, int index) {
        RectF cell = view.getLayout().getCellRect(index);
        float x = cell.centerX() * 600;
        float y = cell.centerY() * 600;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the window, at the given fractions of the view's width and height. */
    static void tap(View target, float across, float down) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() * across;
        float y = at[1] + target.getHeight() * down;
        View window = target.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static ImageModel model(Uri uri, int mediaType) {
        ImageModel model = new ImageModel();
        model.uri = uri;
        model.mediaType = mediaType;
        return model;
    }

    static Uri png(File dir) throws Exception {
        File file = new File(dir, "photo.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Two seconds of 440 Hz tone. */
    public static Uri wav(File dir) throws Exception {
        byte[] pcm = new byte[2 * 44100 * 4];
        for (int i = 0; i < pcm.length / 4; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100.0));
            for (int c = 0; c < 2; c++) {
                pcm[4 * i + 2 * c] = (byte) s;
                pcm[4 * i + 2 * c + 1] = (byte) (s >> 8);
            }
        }
        File raw = new File(dir, "tone.pcm");
        Files.write(raw.toPath(), pcm);
        File wav = new File(dir, "tone.wav");
        WavWriter.writeWav(44100, AudioFormat.CHANNEL_IN_STEREO, 2, raw, wav);
        return Uri.fromFile(wav);
    }

    /** Two seconds of video, with the tone as its sound when sound is given. */
    static Uri video(File dir, Uri sound) {
        File file = new File(dir, "clip.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(file.getPath(), sound != null, 64, 48, 10, VideoCodec.H264);
        YuvImage frame = YuvImage.create(64, 48);
        for (int i = 0; i < 20; i++) {
            frame.fillColor(Color.BLUE);
            recorder.recordFrame(i * 100000L, frame);
        }
        if (sound != null) {
            recorder.recordAudio(sound.getPath());
        }
        recorder.flush();
        recorder.release();
        frame.release();
        return Uri.fromFile(file);
    }

    private EditorScreen() {
    }
}
