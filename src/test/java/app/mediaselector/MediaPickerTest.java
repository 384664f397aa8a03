/*
 * Tests the media picker activity against TestMediaStore rows. loaded polls a page's list,
 * sleeping on the test thread and idling the main looper, until rows appear. pick builds on it: it
 * opens the first album, lays the list out so its cells exist, and clicks the first cells one
 * after another. The first test checks the minimum-count toast, the counter, thumbnail loading,
 * and that results come back in pick order with their media types. The other two run under
 * VideoCollageApp: one checks that a picked GIF comes back as a video file, the other that a
 * second confirm during conversion starts only one activity.
 */
package app.mediaselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.base2.FreshPreferences;
import app.media.model.ImageModel;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.StreamType;
import media.picker.grid.MediaPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = app.base2.BaseApp.class)
public class MediaPickerTest {

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    /** Runs the main looper until the page's list shows rows (the loaders query on a worker). */
    static RecyclerView loaded(MediaPagerAdapter pages, int page) throws InterruptedException {
        // getItem returns the page's fragment, and its root view is the list.
        RecyclerView list = (RecyclerView) pages.getItem(page).getView();
        // At most 500 rounds of 10 ms, so about five seconds. After that the list is returned even
        // if empty, and the caller's next step fails instead of hanging.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Opens the first album of a page and taps its first count cells. */
    static void pick(MediaPagerAdapter pages, int page, int count) throws InterruptedException {
        RecyclerView list = loaded(pages, page);
        // Child 0 is the first album. Clicking it replaces the albums with that album's items in
        // the same list.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView adds child views only during layout, so the list is measured and laid out
        // at a fixed 1000 x 2000 before cells are clicked by index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < count; i++) {
            Thread.sleep(2); // picks are ordered by their time
            list.getChildAt(i).performClick();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksPhotosAndVideosFromMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity starts, so its loaders can query the
        // store.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore store = TestMediaStore.install();
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Only photo1 has a real JPEG behind it, for the thumbnail check. The GIF shares the
        // Camera bucket, and the video is alone in bucket 8.
        Uri photo1 = store.add(false, "image/jpeg", 7, "Camera", 300, jpeg.getPath());
        Uri photo2 = store.add(false, "image/png", 7, "Camera", 200);
        store.add(false, "image/gif", 7, "Camera", 100);
        Uri video = store.add(true, "video/mp4", 8, "Movies", 100);

        // A mixed pick that needs at least 2 and allows at most 5 items.
        Intent intent = new Intent("ACTION_PICK_MIX")
                .putExtra("INTENT_PICK_MIN_NUM", 2).putExtra("INTENT_PICK_MAX_NUM", 5);
        ActivityController<MultiPhotoVideoSelectorActivity> controller =
                Robolectric.buildActivity(MultiPhotoVideoSelectorActivity.class, intent).setup();
        Activity activity = controller.get();
        MediaPagerAdapter pages = (MediaPagerAdapter)
                ((ViewPager) activity.findViewById(IdRes.viewPager)).getAdapter();
        Button confirm = activity.findViewById(IdRes.confirmBtn);

        // One video is fewer than the minimum of two: refused with a toast, nothing delivered.
        pick(pages, 0, 1);
        // The counter reads picked over maximum.
        assertEquals("1 / 5", confirm.getText().toString());
        confirm.performClick();
        assertEquals("Select at least 2 items", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Two photos more; the GIF stays on its own page.
        pick(pages, 1, 2);
        assertEquals("3 / 5", confirm.getText().toString());
        // The first photo's cell shows its thumbnail in place of the placeholder.
        ImageView thumb = loaded(pages, 1).getChildAt(0).findViewById(IdRes.item_selector_iv);
        // Same bounds as loaded. The thumbnail replaces the placeholder only after an asynchronous
        // decode, so the test polls until the drawable is a BitmapDrawable.
        for (int i = 0; i < 500 && !(thumb.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second confirm, with three items, finishes the activity with RESULT_OK and the
        // models in the result intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ImageModel> models =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        List<Uri> uris = new ArrayList<>();
        for (ImageModel m : models) uris.add(m.uri);
        // In the order they were picked.
        assertEquals(List.of(video, photo1, photo2), uris);
        // mediaType is 1 for the video and 0 for the first photo.
        assertEquals(1, models.get(0).mediaType);
        assertEquals(0, models.get(1).mediaType);
    }

    /** A picked GIF is handed back as the video the native library made of it. */
    @Test
    @Config(application = com.velsavex.videocollage.VideoCollageApp.class)
    public void gifIsConvertedToVideoBeforeDelivery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File gif = new File(app.getCacheDir(), "two-frames.gif");
        // The GIF is copied from the app's assets into a real file, because the provider opens a
        // row's content through its _data path.
        Files.copy(app.getAssets().open("gifs/1.gif"), gif.toPath());
        TestMediaStore.install().add(false, "image/gif", 7, "Camera", 100, gif.getPath());

        // A GIF pick with only a maximum of 5 items.
        Intent intent = new Intent("ACTION_PICK_GIF").putExtra("INTENT_PICK_MAX_NUM", 5);
        Activity activity = Robolectric.buildActivity(
                com.velsavex.videocollage.MultiPhotoVideoSelectorActivity.class, intent).setup().get();
        pick((MediaPagerAdapter) ((ViewPager) activity.findViewById(IdRes.viewPager)).getAdapter(), 0, 1);
        activity.findViewById(IdRes.confirmBtn).performClick();
        // Conversion finishes later than the click, so the test polls until the activity is
        // finishing, for up to about five seconds.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ArrayList<ImageModel> models =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        assertEquals(1, models.size());
        assertEquals(1, models.get(0).mediaType);
        // The returned uri is decoded with FrameYuvGrabber to show it is a real video: a file uri
        // with the expected width and a positive duration.
        FrameYuvGrabber video = new FrameYuvGrabber();
        video.start(models.get(0).uri, StreamType.VIDEO);
        assertEquals("file", models.get(0).uri.getScheme());
        assertEquals(48, video.getVideoWidth());
        assertTrue(video.getDurationUs() > 0);
        video.release();
    }

    /** A second OK tap while the GIF is still being converted starts nothing more. */
    @Test
    @Config(application = com.velsavex.videocollage.VideoCollageApp.class)
    public void secondOkDuringGifConversionIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File gif = new File(app.getCacheDir(), "two-frames.gif");
        Files.copy(app.getAssets().open("gifs/1.gif"), gif.toPath());
        TestMediaStore.install().add(false, "image/gif", 7, "Camera", 100, gif.getPath());

        // With a forward activity given, a successful pick appears as a started activity, which
        // the loop below counts.
        Intent intent = new Intent("ACTION_PICK_GIF").putExtra("INTENT_PICK_MAX_NUM", 5)
                .putExtra("ACTION_FORWARD_ACTIVITY", Activity.class);
        Activity activity = Robolectric.buildActivity(
                com.velsavex.videocollage.MultiPhotoVideoSelectorActivity.class, intent).setup().get();
        pick((MediaPagerAdapter) ((ViewPager) activity.findViewById(IdRes.viewPager)).getAdapter(), 0, 1);
        // Both clicks come before any idle, so the second one lands while the first conversion is
        // still pending.
        activity.findViewById(IdRes.confirmBtn).performClick();
        activity.findViewById(IdRes.confirmBtn).performClick();
        int started = 0;
        // Up to 300 rounds of 10 ms. The loop stops early once two starts have been seen, and the
        // inner while drains every start recorded in a round.
        for (int i = 0; i < 300 && started < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            while (shadowOf(activity).getNextStartedActivity() != null) started++;
        }
        assertEquals(1, started);
    }
}
