/*
 * Drives the square editor end to end under Robolectric. open builds the activity from a one-photo
 * intent and returns its GL view, tap clicks bottom-panel entries by their titles, and done clicks
 * Done and waits for the next started activity. The Files provider answers MediaStore requests, so
 * each picture the editor inserts is a numbered .jpg in a temporary folder that the tests read
 * back with ImageIO. One test follows cascade, ratio and save through to the preview screen; the
 * other passes the photo to the tilt editor and checks the result it saves.
 */
package c.h.b.cascade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.base2.FreshPreferences;
import app.collage.IdRes;
import app.collage.gl.CmGLSurfaceView;
import app.editor.cascade.CascadeGLSurfaceView;
import app.media.model.ImageModel;
import com.velsavex.lib.PhotoPreviewActivity;
import com.velsavex.lib.TiltEditorActivity;
import com.velsavex.videocollage.EditorScreen;
import com.velsavex.videocollage.SquareEditorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * The square editor as the home screen opens it with a picked photo. There is no GL surface
 * under Robolectric, so the test calls the renderer callbacks as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class SquareEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The GL10 handed to every renderer callback the tests make by hand.
     */
    private final GL10 gl = EditorScreen.GL;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before each test. Files.folder is static, so each test points it at its own fresh
        // folder, and registering Files under MediaStore.AUTHORITY sends the editor's MediaStore
        // inserts and file opens to it.
        FreshPreferences.reset();
        Files.folder = folder.newFolder();
        Robolectric.setupContentProvider(Files.class, MediaStore.AUTHORITY);
        // Set before any editor opens, since the save test checks that the started screen is this
        // class.
        ActivityRefs.photoPreviewActivity = PhotoPreviewActivity.class;
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms, running every task posted or delayed within
        // that window, so clicks and posted layout settle before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The entry of the bottom panel's list whose title is title. */
    public static void tap(Activity activity, String title) {
        // Entries are matched by their item_title text, and contentEquals compares the characters
        // of whatever CharSequence the view holds, styled or not. The first match is clicked and
        // the looper idled; if nothing matches, the test fails with the title in the message.
        ViewGroup list = activity.findViewById(IdRes.menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(IdRes.item_title);
            if (title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The editor on a 300 x 200 photo, as the home screen opens it; its GL view. */
    private CascadeGLSurfaceView open() throws Exception {
        File photo = folder.newFile("photo.png");
        // The BufferedImage is never drawn on, so the PNG is a plain black 300 x 200 picture.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ImageModel model = new ImageModel();
        model.uri = Uri.fromFile(photo);
        ArrayList<ImageModel> models = new ArrayList<>();
        models.add(model);
        Intent intent = new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", models);
        // setup() runs create, start and resume; the idle after it lets posted work finish before
        // the GL view is taken as the container's first child.
        activity = Robolectric.buildActivity(SquareEditorActivity.class, intent).setup().get();
        idle();
        return (CascadeGLSurfaceView) ((ViewGroup) activity.findViewById(IdRes.container)).getChildAt(0);
    }

    /** The surface at the view's own size, then at the size the editor gives the view. */
    private void surface(CmGLSurfaceView glView) {
        glView.onSurfaceCreated(gl, null);
        // Two passes, because the first onSurfaceChanged uses the view's current size; the idle
        // after each frame lets the editor's resize take effect, so the second pass reads the new
        // width and height.
        for (int i = 0; i < 2; i++) {
            glView.onSurfaceChanged(gl, glView.getWidth(), glView.getHeight());
            glView.onDrawFrame(gl);
            idle();
        }
    }

    @Test
    public void aPickedPhotoIsEditedAndSavedAtTheChosenRatio() throws Exception {
        CascadeGLSurfaceView glView = open();
        // The surface is sized 600 x 600 directly rather than through surface().
        glView.onSurfaceCreated(gl, null);
        glView.onSurfaceChanged(gl, 600, 600);
        glView.onDrawFrame(gl);
        idle();

        // Four copies of the picture, then the 16:9 frame.
        tap(activity, "Cascade");
        ViewGroup panel = activity.findViewById(IdRes.panel_content);
        ((SeekBar) panel.getChildAt(0)).setProgress(35);
        assertEquals(4, glView.getCascadeCount());
        tap(activity, "Ratio");
        tap(activity, "16:9");
        // Resizes the surface to the 16:9 shape by hand, since no GL thread reacts to the ratio
        // change here.
        glView.onSurfaceChanged(gl, 1280, 720);

        // The test finds the saved file from the preview URI's last segment, which matches the id
        // that Files.insert appended.
        Intent preview = done(activity);
        assertNotNull("the saved picture is not shown", preview);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(Files.folder, preview.getData().getLastPathSegment() + ".jpg");
        // The factor is 2 + 0.778 / 1.5, about 2.5185; 1280 and 720 times that give about 3223.7
        // and 1813.3, and the asserted sizes drop the fractions.
        BufferedImage image = ImageIO.read(saved);
        // Large output: 1280 x 720 grows by 2 + (16/9 - 1) / 1.5.
        assertEquals(3223, image.getWidth());
        assertEquals(1813, image.getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.finishedControls).getVisibility());

        // The preview tells the picture's size.
        Activity shown = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        // Building the preview from the saved intent checks that it reads the stored picture's
        // real size back.
        String info = ((TextView) shown.findViewById(IdRes.subtitleView)).getText().toString();
        assertTrue(info, info.startsWith("3223 x 1813"));
    }

    @Test
    public void tiltShiftSavesTheTiltedPictureOnANonSquarePreview() throws Exception {
        // Set before open, so tapping Tilt-shift starts this class.
        ActivityRefs.tiltEditorActivity = TiltEditorActivity.class;
        CascadeGLSurfaceView glView = open();
        surface(glView);
        assertEquals(glView.getWidth(), glView.getHeight());
        tap(activity, "Tilt-shift");
        // Robolectric only records the intent and starts nothing, so the test builds the tilt
        // activity itself from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity tilt = Robolectric.buildActivity(TiltEditorActivity.class, intent).setup().get();
        idle();
        CmGLSurfaceView tiltView = (CmGLSurfaceView) ((ViewGroup) tilt.findViewById(IdRes.container)).getChildAt(0);
        surface(tiltView);

        // Save asks for the capture that the next frame makes.
        tilt.findViewById(IdRes.done).performClick();
        idle();
        // One more frame makes the capture that the click asked for; the result is set by then.
        tiltView.onDrawFrame(gl);
        assertEquals(Activity.RESULT_OK, shadowOf(tilt).getResultCode());
        File saved = new File(intent.getStringExtra("INTENT_OUT_PATH"));
        assertEquals(Uri.fromFile(saved), shadowOf(tilt).getResultIntent().getData());
        // The saved picture is as wide as the tilt view's surface.
        assertEquals(tiltView.getWidth(), ImageIO.read(saved).getWidth());
    }

    /** Done, then the screen that shows the saved picture, waited for; null if none starts. */
    public static Intent done(Activity activity) throws InterruptedException {
        // Each of up to 200 rounds advances the fake clock 500 ms and also sleeps 50 ms of real
        // time, so work on other threads can finish; the real wait is about ten seconds plus the
        // time the idles take. getNextStartedActivity consumes the intent it returns.
        activity.findViewById(IdRes.done).performClick();
        Intent preview = null;
        for (int i = 0; i < 200 && preview == null; i++) {
            idle();
            Thread.sleep(50);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        return preview;
    }

    /** MediaStore for the test: each inserted picture is a file in folder. */
    public static class Files extends ContentProvider {
        public static File folder;
        /**
         * Counts per provider instance from 0, so the first insert gets id 1, the next 2, and ids
         * do not repeat within a test.
         */
        private long next;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the id is made; nothing is written until openFile is called for it.
            return ContentUris.withAppendedId(uri, ++next);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens folder/<id>.jpg with the mode string turned into flags; a write mode such as
            // "w" creates the file, while reading an id never written throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment() + ".jpg"),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // No rows are kept, so queries give null rather than a cursor.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, matching the .jpg files that openFile serves.
            return "image/jpeg";
        }
    }
}
