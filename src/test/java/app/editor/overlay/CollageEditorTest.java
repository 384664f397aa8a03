/*
 * Drives the collage editor activity under Robolectric. setUp points the shared activity
 * references and a media provider at test classes, and photos writes blank PNGs and wraps their
 * file uris in ImageModel objects. open launches the editor with those photos, runs one rendered
 * frame on a 600 x 600 view and returns that view's overlays. tap sends a down/up pair to the same
 * view. The tests check the menu lists, that both cells load and the saved collage's size, and
 * that replacing one cell's photo leaves the other cell alone. The activity and glView fields are
 * set only in open, so open must come before tap or any step that uses them.
 */
package app.editor.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.base2.FreshPreferences;
import app.collage.IdRes;
import app.collage.data.template.ListFactory;
import app.collage.gl.overlay.EffectOverlay;
import app.media.model.ImageModel;
import app.render.ui.TransformImageView;
import c.h.b.cascade.SquareEditorTest;
import com.bramerel.app.collage.render.OverlayLayoutView;
import com.velsavex.lib.CollageEditorActivity;
import com.velsavex.lib.PhotoPreviewActivity;
import com.velsavex.videocollage.EditorScreen;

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
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

/**
 * The photo collage editor as the picker opens it with two photos (collage type 3: two cells
 * come only in shape templates). There is no GL surface under Robolectric, so the test calls the renderer callbacks
 * as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CollageEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * GL handle passed to all three renderer callbacks in open.
     */
    private final GL10 gl = EditorScreen.GL;
    private Activity activity;
    private OverlayLayoutView glView;

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        // Each test gets its own output folder and registers SquareEditorTest.Files under the
        // MediaStore authority, so the saving test can read the written jpg back from that folder.
        SquareEditorTest.Files.folder = folder.newFolder();
        Robolectric.setupContentProvider(SquareEditorTest.Files.class, MediaStore.AUTHORITY);
        // The picker reference is a plain Activity, so the third test only inspects the intent
        // that would start it.
        ActivityRefs.photoPreviewActivity = PhotoPreviewActivity.class;
        ActivityRefs.photoPickerActivity = Activity.class;
    }

    private void idle() {
        // idleFor advances the paused main looper's clock by 500 ms, so it runs delayed posts as
        // well as queued ones, which a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Each name gives a 300 x 200 RGB PNG in the temporary folder. newFile throws if a name
     * repeats within one test, so names must be distinct.
     */
    private ArrayList<ImageModel> photos(String... names) throws Exception {
        ArrayList<ImageModel> models = new ArrayList<>();
        for (String name : names) {
            File photo = folder.newFile(name + ".png");
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
            ImageModel model = new ImageModel();
            model.uri = Uri.fromFile(photo);
            models.add(model);
        }
        return models;
    }

    private List<TransformImageView> open(ArrayList<ImageModel> models) {
        // Collage type 3 with template 0 and the photos; setup() then runs create, start and
        // resume before the looper is idled.
        Intent intent = new Intent().putExtra("INTENT_COLLAGE_TYPE", 3).putExtra("INTENT_TEMPLATE_INDEX", 0)
                .putParcelableArrayListExtra("INTENT_IMAGE_MODELS", models);
        activity = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup().get();
        idle();
        glView = (OverlayLayoutView) ((ViewGroup) activity.findViewById(IdRes.container)).getChildAt(0);
        // Giving the view 600 x 600 bounds makes touch coordinates and viewport rects agree with
        // the surface size passed next.
        glView.layout(0, 0, 600, 600);
        // The callbacks run in the order the GL thread uses: created, then changed with the size,
        // then one frame. The following idle lets work posted by that frame finish before the
        // overlays are read.
        glView.onSurfaceCreated(gl, null);
        glView.onSurfaceChanged(gl, 600, 600);
        glView.onDrawFrame(gl);
        idle();
        return glView.getOverlays();
    }

    private void tap(float x, float y) {
        // Both events share one timestamp and position, so the view sees a press of zero length
        // and duration. The idle afterwards runs whatever the tap posted.
        long now = SystemClock.uptimeMillis();
        glView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        glView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void onceThePhotosLoadTheEditorsMenuShowsAndBackgroundOpensItsFolders() throws Exception {
        open(photos("a", "b"));
        SquareEditorTest.tap(activity, "Layout");
        ViewGroup list = activity.findViewById(IdRes.menu_list);
        // With two photos, the Layout menu shows one row for each item ListFactory builds for two.
        assertEquals(ListFactory.createCollageItems(2).size(), list.getChildCount());
        // Back closes the Layout menu before Background is opened from the main menu.
        activity.onBackPressed();
        idle();

        // Blur, gradients, colours, then the pattern folder, which lists its one pattern.
        SquareEditorTest.tap(activity, "Background");
        assertEquals(4, list.getChildCount());
        // Child 3 is the fourth folder, the pattern folder.
        list.getChildAt(3).performClick();
        idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void thePickedPhotosFillATwoCellTemplateAndTheCollageIsSaved() throws Exception {
        ArrayList<ImageModel> models = photos("a", "b");
        List<TransformImageView> cells = open(models);

        assertEquals(2, cells.size());
        for (int i = 0; i < 2; i++) {
            // Cell i holds the photo at index i, and every cell has finished loading.
            assertEquals(models.get(i).uri, cells.get(i).getImageUri());
            assertTrue(((EffectOverlay) cells.get(i)).isLoaded());
        }

        // done returns the preview intent, or null if nothing was shown. The saved file is named
        // after that uri's last path segment plus ".jpg" in the Files folder.
        Intent preview = SquareEditorTest.done(activity);
        assertNotNull("the collage is not shown", preview);
        // Large output: a 600 x 600 surface doubles.
        BufferedImage saved = ImageIO.read(new File(SquareEditorTest.Files.folder, preview.getData().getLastPathSegment() + ".jpg"));
        assertEquals(1200, saved.getWidth());
        assertEquals(1200, saved.getHeight());
    }

    @Test
    public void aPhotoPickedFromACellsMenuTakesThatCellsPlace() throws Exception {
        ArrayList<ImageModel> models = photos("a", "b");
        List<TransformImageView> cells = open(models);
        TransformImageView second = cells.get(1);
        android.graphics.RectF cell = glView.getViewPort();
        // With no overlay selected, getViewPort returns null.
        assertNull(cell);

        // The centre of the second cell, found from the template's own rect.
        glView.setSelectedOverlay(second);
        cell = glView.getViewPort();
        glView.setSelectedOverlay(null);
        tap(cell.centerX(), cell.centerY());
        SquareEditorTest.tap(activity, "Photo");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Replacing one cell opens the picker limited to a single photo.
        assertEquals(1, pick.getIntExtra("INTENT_PICK_MAX_NUM", 0));

        ArrayList<ImageModel> picked = photos("c");
        // receiveResult hands the picker's result straight back to the activity. Only the second
        // cell's uri changes, and the first keeps its photo.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", picked));
        assertEquals(picked.get(0).uri, second.getImageUri());
        assertEquals(models.get(0).uri, cells.get(0).getImageUri());
    }
}
