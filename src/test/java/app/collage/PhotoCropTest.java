/*
 * Opens PhotoCropActivity on a blank 400x300 PNG, with the output path passed as an extra. Then it
 * taps the ratio and done buttons and checks the result code, the returned Uri and the saved file.
 * The second test makes the first save fail and checks that the screen stays open and a later tap
 * succeeds.
 */
package app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.base2.BaseApp;
import com.velsavex.lib.PhotoCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class PhotoCropTest {

    /**
     * Holds the source photo and the crop output; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the crop screen on a 400x300 photo, to save into out. */
    private Activity open(File out) throws Exception {
        File photo = folder.newFile("photo.png");
        // Only the photo's size matters to the assertions, so its pixels are left blank.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The source goes in as the intent data, and the destination as an absolute path in
        // INTENT_OUT_PATH.
        Intent intent = new Intent().setData(Uri.fromFile(photo)).putExtra("INTENT_OUT_PATH", out.getAbsolutePath());
        return Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
    }

    @Test
    public void aFixedRatioCutsTheLargestCentredFrameAndReturnsTheFile() throws Exception {
        File out = new File(folder.getRoot(), "crop.jpg");
        Activity activity = open(out);

        // 16:9 at the full 400 width needs 400 × 9 / 16 = 225 rows, which fits within 300, so the
        // crop keeps the full width and is 225 high.
        activity.findViewById(IdRes.ratio169Button).performClick();
        activity.findViewById(IdRes.doneButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(activity).getResultIntent().getData());
        BufferedImage cropped = ImageIO.read(out);
        assertEquals(400, cropped.getWidth());
        assertEquals(225, cropped.getHeight());
    }

    @Test
    public void doneCanBeTappedAgainAfterASaveFails() throws Exception {
        // The folder of the output file is made only after the first tap, so that save fails.
        File out = new File(folder.getRoot(), "later/crop.jpg");
        Activity activity = open(out);

        activity.findViewById(IdRes.doneButton).performClick();
        // The failed save must leave the activity open so Done can be tapped again.
        assertFalse(activity.isFinishing());
        out.getParentFile().mkdirs();
        activity.findViewById(IdRes.doneButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(out.exists());
    }
}
