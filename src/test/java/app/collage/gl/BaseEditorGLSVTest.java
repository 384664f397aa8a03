/*
 * Tests BaseEditorGLSV with a Listener that pushes each selection, removal and captured bitmap
 * into a blocking queue. The tests add photos and stickers, call the surface callbacks directly
 * and send touch events. They then poll the queues with a 5 s limit, because those callbacks
 * arrive from the GL thread rather than the test thread. A fresh view and fresh queues are made
 * for every test.
 */
package app.collage.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import app.base2.BaseApp;
import app.collage.gl.listener.GlListener;
import app.collage.overlay.StickerOverlay;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;
import com.velsavex.videocollage.EditorScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor surface under Robolectric: there is no GL surface, so the renderer callbacks are
 * called as the GL thread would call them, while queued GL work runs on the view's real GL thread.
 */
@RunWith(RobolectricTestRunner.class)
// BaseApp gives the image loader its context.
@Config(application = BaseApp.class)
public class BaseEditorGLSVTest {

    /**
     * Stands for a null selection, since LinkedBlockingQueue rejects null elements.
     */
    private static final Object NONE = new Object();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each onOverlaySelected, with NONE for null. */
    private final BlockingQueue<Object> selections = new LinkedBlockingQueue<>();
    /**
     * Each overlay passed to onOverlayRemoved.
     */
    private final BlockingQueue<Object> removals = new LinkedBlockingQueue<>();
    /**
     * Each bitmap passed to onImageCaptured.
     */
    private final BlockingQueue<Bitmap> captures = new LinkedBlockingQueue<>();
    private BaseEditorGLSV view;

    @Before
    public void setUp() {
        view = new BaseEditorGLSV(RuntimeEnvironment.getApplication(), new Listener(), new StringBuilder());
    }

    private String png(int width, int height) throws Exception {
        // Files are named by their size. newFile throws if the name already exists, so one test
        // can't create two images of the same size.
        File file = folder.newFile(width + "x" + height + ".png");
        // Only the dimensions matter; the image is left fully transparent.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getAbsolutePath();
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position change.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Object nextSelection() throws InterruptedException {
        // Waits up to 5 s. null here means no selection was reported in time.
        Object selected = selections.poll(5, TimeUnit.SECONDS);
        assertTrue("no selection reported", selected != null);
        // Turns NONE back into null so callers can compare against the overlay or assertNull.
        return selected == NONE ? null : selected;
    }

    @Test
    public void touchesPickTheStickerBeforeThePhotoAndDragAndRemoveIt() throws Exception {
        // A 2:1 photo fits the 1000x1000 surface as 1000x500 and a 1:2 sticker as 500x1000, so
        // they overlap only in the middle square.
        view.addOverlays(Uri.fromFile(new File(png(200, 100))));
        // Sizing the surface fits the already-added photo to it.
        view.onSurfaceChanged(null, 1000, 1000);
        TransformImageView photo = view.overlays.get(0);
        assertEquals(1000f, photo.getFrameWidth(), 0.01f);
        assertEquals(500f, photo.getFrameHeight(), 0.01f);

        view.addOverlayFiles(new String[]{png(100, 200)});
        TransformImageView sticker = view.textAndStickerOverlays.get(0);
        assertTrue(sticker instanceof StickerOverlay);
        // Loaded and selected on the GL thread.
        assertSame(sticker, nextSelection());
        // A 1:2 sticker fitted into the 1000 square is 500 wide and 1000 high, spanning x
        // 250..750.
        assertEquals(500f, sticker.getFrameWidth(), 0.01f);

        // (900, 500) lies within the photo (y 250..750) but right of the sticker (x ≤ 750), so
        // only the photo is hit.
        touch(MotionEvent.ACTION_DOWN, 900, 500);
        assertSame(photo, nextSelection());
        touch(MotionEvent.ACTION_UP, 900, 500);
        // The centre lies inside both overlays; the sticker wins.
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        assertSame(sticker, nextSelection());
        // Moving from (500, 500) to (550, 560) gives the 50, 60 translation asserted below.
        touch(MotionEvent.ACTION_MOVE, 550, 560);
        touch(MotionEvent.ACTION_UP, 550, 560);
        assertEquals(50f, sticker.getTranslateX(), 0.01f);
        assertEquals(60f, sticker.getTranslateY(), 0.01f);
        assertEquals(0f, photo.getTranslateX(), 0.01f);

        // Outside both: nothing is selected.
        touch(MotionEvent.ACTION_DOWN, 950, 950);
        assertNull(nextSelection());
        touch(MotionEvent.ACTION_UP, 950, 950);

        view.removeStickerOverlay(sticker);
        assertFalse(view.textAndStickerOverlays.contains(sticker));
        view.removeOverlay(photo);
        // Only the photo's removal goes through the listener. The sticker's removal is checked
        // through the list instead.
        assertSame(photo, removals.poll(5, TimeUnit.SECONDS));
        assertTrue(view.overlays.isEmpty());
    }

    @Test
    public void aDraggedStickerIsHitAtItsNewPlace() throws Exception {
        view.addOverlays(Uri.fromFile(new File(png(200, 100))));
        view.onSurfaceChanged(null, 1000, 1000);
        TransformImageView photo = view.overlays.get(0);
        view.addOverlayFiles(new String[]{png(100, 200)});
        TransformImageView sticker = view.textAndStickerOverlays.get(0);
        assertSame(sticker, nextSelection());
        // Dragged 50 right, the sticker spans x 300..800 instead of 250..750.
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 550, 560);
        touch(MotionEvent.ACTION_UP, 550, 560);
        // x 900 is still right of the moved sticker's 800 edge, so the photo is hit.
        touch(MotionEvent.ACTION_DOWN, 900, 500);
        assertSame(photo, nextSelection());
        touch(MotionEvent.ACTION_UP, 900, 500);
        // x 780 falls only inside the sticker's new span, so this hit proves the drag moved its
        // hit area.
        touch(MotionEvent.ACTION_DOWN, 780, 500);
        assertSame(sticker, nextSelection());
    }

    @Test
    public void theSurfaceLifeCycleDrawsAndCapturesTheSurface() throws Exception {
        GL10 gl = EditorScreen.GL;
        view.addOverlays(Uri.fromFile(new File(png(200, 100))));
        // The callbacks run in the order the GL thread would call them: created, changed, then
        // draw.
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, 1000, 1000);
        view.onDrawFrame(gl);
        // The capture is asked for between two frames, and the bitmap is awaited after the next
        // draw.
        view.requestCapture(false);
        view.onDrawFrame(gl);
        Bitmap frame = captures.poll(5, TimeUnit.SECONDS);
        // The captured bitmap matches the 1000x1000 surface.
        assertEquals(1000, frame.getWidth());
        assertEquals(1000, frame.getHeight());
        assertTrue(((DrawableOverlay) view.overlays.get(0)).isLoaded());
    }

    /**
     * Only selections, removals and captures are recorded; the other callbacks do nothing.
     */
    private class Listener implements GlListener {
        public void showProgress() {
        }

        public void hideProgress() {
        }

        public void onSurfaceCreated() {
        }

        public void onSurfaceChanged(boolean sizeChanged) {
        }

        public void onFirstFrame() {
        }

        public void onReady() {
        }

        public void onImageCaptured(Bitmap bitmap) {
            captures.add(bitmap);
        }

        public void onOverlaySelected(TransformImageView overlay) {
            selections.add(overlay == null ? NONE : overlay);
        }

        public void onOverlayUpdated(TransformImageView overlay) {
        }

        public void onOverlayRemoved(TransformImageView overlay) {
            removals.add(overlay);
        }

        public void onRecordStatus(int status) {
        }
    }
}
