/*
 * Tests the gallery screen against TestMediaStore rows. setUp grants write permission, installs a
 * fresh provider and routes photo opens to PhotoActivity, and each test adds its rows before
 * building the activity so the first load sees them. The main test follows one picture from the
 * grid into the photo pager, through its info and delete menu items, and back to a grid that is
 * read again. The other tests cover a store with nothing to list and a video passed in the start
 * intent.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.base2.ActivityRefs;
import app.mediaselector.TestMediaStore;
import com.velsavex.lib.GalleryActivity;
import com.velsavex.lib.PhotoActivity;
import gallery.model.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = app.base2.BaseApp.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestMediaStore store;

    @Before
    public void setUp() {
        // Granted before any activity is built, so the first query and the later delete both run
        // with the permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store = TestMediaStore.install();
        ActivityRefs.photoActivity = PhotoActivity.class;
    }

    /**
     * Reads the adapter's private field "items" by reflection, so renaming that field breaks these
     * tests. The list holds MediaItem entries in display order.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> items(GridView grid) {
        return (List<Object>) org.robolectric.util.ReflectionHelpers.getField(grid.getAdapter(), "items");
    }

    @Test
    public void listsSavedMediaAndDeletesAPicture() throws Exception {
        File png = folder.newFile("older.png");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        // Only the older row has a real 80 x 60 file behind it, which the info dialog measures.
        // The last row sits in another bucket and folder.
        Uri older = store.add(false, "image/jpeg", 1, "VideoCollage", 1700000100, png.getPath());
        Uri newer = store.add(false, "image/jpeg", 1, "VideoCollage", 1700000300);
        Uri video = store.add(true, "video/mp4", 1, "VideoCollage", 1700000200);
        store.add(false, "image/jpeg", 2, "Camera", 1700000400);

        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        GridView grid = gallery.get().findViewById(GalleryIds.grid_view);
        // Only the three bucket 1 rows are listed; the Camera row in bucket 2 is left out.
        assertEquals(3, grid.getAdapter().getCount());
        List<Object> items = items(grid);
        // Order follows date_modified, largest first (newer, then video, then older), with images
        // and video mixed in one list.
        assertEquals(newer, ((MediaItem) items.get(0)).getUri());
        assertEquals(video, ((MediaItem) items.get(1)).getUri());
        assertEquals(older, ((MediaItem) items.get(2)).getUri());

        // Position 2 is the older picture, and clicking it starts PhotoActivity with that uri as
        // data.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        Intent open = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older, open.getData());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        ViewPager pager = photo.findViewById(GalleryIds.photos_pager);
        // The pager holds the two pictures but not the video. It opens on index 1, where older
        // sits after newer.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Info tells the photo's pixel size and path.
        shadowOf(photo).clickMenuItem(GalleryIds.action_share);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.contains("80 x 60") && info.contains(png.getPath()));

        shadowOf(photo).clickMenuItem(GalleryIds.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
        try (Cursor c = photo.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_id = ?", new String[] {older.getLastPathSegment()}, null)) {
            assertEquals(0, c.getCount());
        }

        // Back in the gallery the list is read again.
        gallery.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void emptyGalleryListsNothing() {
        // The only row is in bucket 2, which the gallery does not list.
        store.add(false, "image/jpeg", 2, "Camera", 1700000400);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(GalleryIds.grid_view);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void videoPassedAtStartOpensOnceThroughRecreation() {
        // Set before the gallery starts, so the video opens in VideoPlayerActivity.
        ActivityRefs.videoPlayerActivity = com.velsavex.videocollage.VideoPlayerActivity.class;
        Uri video = store.add(true, "video/mp4", 1, "VideoCollage", 1700000200);
        Intent start = new Intent().setData(video).putExtra(Intent.EXTRA_STREAM, video);
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup();
        // A start intent carrying a video uri launches the player right away with that uri.
        assertEquals(video, shadowOf(gallery.get()).getNextStartedActivity().getData());

        // The first start was already consumed above, so null here means recreation started
        // nothing again.
        gallery.recreate();
        assertEquals(null, shadowOf(gallery.get()).getNextStartedActivity());
    }
}
