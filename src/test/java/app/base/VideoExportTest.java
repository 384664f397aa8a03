/*
 * Runs a whole collage export under Robolectric. launch hands a CollageDraft to VideoGenerator,
 * and runUntil pumps the main looper and passes each service intent the app starts to one
 * CollageVideoService controller. MediaFiles answers the media provider authority, so the
 * published MP4 lands in a DCIM folder under the app's files directory. The tests then open that
 * file with the native grabbers or audio decoder to check its size, length, pixels and sound, or
 * check that nothing was left behind. MediaFiles.files is static state shared by the provider and
 * the assertions, and it is emptied each time setUp registers the provider.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.base2.FreshPreferences;
import app.media.util3.MediaProbe;
import app.overlay.OverlayRegion;
import collage.draft.model.CollageDraft;
import com.android.jni.AudioDecoder;
import com.android.jni.FrameGrabber;
import com.android.jni.FrameRecorder;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.StreamType;
import com.android.jni.VideoCodec;
import com.android.jni.YuvImage;
import com.velsavex.videocollage.EditorScreen;
import com.velsavex.videocollage.VideoGenerator;
import com.velsavex.videocollage.service.CollageVideoService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Export as the editor's Done starts it: the generator activity with the draft, the render service
 * fed the intents the activity starts, the native library writing the MP4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class VideoExportTest {

    /**
     * Holds the photo, the clip, the tone file and the decoded PCM; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadLibraries() {
        // Runs once for the class, before any helper or test creates a native recorder, grabber or
        // decoder.
        EditorScreen.loadLibraries();
    }

    /**
     * The "media" provider: a row is a file, named by the _data column. When a row stops being
     * pending the metadata retriever learns what the file holds, as a media scan would.
     */
    public static class MediaFiles extends ContentProvider {
        /**
         * One entry per inserted row, where row id = index + 1. Tests read its size as the number
         * of videos the app published.
         */
        static final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() {
            // Robolectric calls onCreate when setUp registers the provider, so each test starts
            // with an empty list.
            files.clear();
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Output goes under the app's own files directory rather than shared storage, so the
            // temporary test environment holds all of it.
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
            dir.mkdirs();
            // The row's file is DISPLAY_NAME plus ".mp4". Two inserts with the same name get two
            // rows that point at one file.
            files.add(new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".mp4"));
            // The id is the list size after the add, so the first insert gets id 1 and the second
            // gets id 2.
            return ContentUris.withAppendedId(uri, files.size());
        }

        private static File file(Uri uri) {
            // Turns the row id back into a list index. An id that was never returned by insert
            // throws IndexOutOfBoundsException.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The caller's mode string becomes open flags, so the app writes to the same file that
            // a later query or update names.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor always has one DATA column with one row holding the file path, whatever
            // projection or selection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String path;
            try {
                // The canonical path is the key, so it matches what the descriptor transform in
                // setUp resolves /proc/self/fd links to when the retriever reads the file.
                path = file(uri).getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Runs when the app updates the row, which is after it has written the file, so the
            // grabber can read the finished MP4 and record its real properties.
            FrameGrabber grabber = new FrameGrabber();
            grabber.start(Uri.fromFile(file(uri)), StreamType.VIDEO);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + grabber.getVideoWidth());
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + grabber.getVideoHeight());
            // The grabber reports microseconds, while the retriever key holds milliseconds. For
            // example, 2_000_000 µs is stored as "2000".
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + grabber.getDurationUs() / 1000);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, grabber.getHasAudio() ? "yes" : "no");
            grabber.release();
            return 1;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // Only the file is removed; the list entry stays, so files.size() counts inserts, not
            // surviving files.
            return file(uri).delete() ? 1 : 0;
        }

        @Override public String getType(Uri uri) {
            // Every row, whatever its id, reports video/mp4.
            return "video/mp4";
        }
    }

    /**
     * Robolectric builds a fresh Application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller for the whole test. runUntil delivers every started intent to it, so all
     * commands reach the same service instance.
     */
    private ServiceController<CollageVideoService> service;
    /**
     * Goes up by one per delivered command, giving each startCommand a new id the way the system
     * would.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Must come before the activity or service reads any preference.
        FreshPreferences.reset();
        // The retriever reads published videos through descriptors: each is known by its file.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                // Reads the private int "fd" from the FileDescriptor by reflection. Its
                // /proc/self/fd/N link resolves to the opened file's path, which needs a host that
                // has /proc.
                int number = ReflectionHelpers.getField(fd, "fd");
                return new File("/proc/self/fd/" + number).getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Registers under MediaStore.AUTHORITY, so the app's MediaStore inserts, opens, queries,
        // updates and deletes all reach MediaFiles.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // Points the app's class references at the concrete generator activity and service that
        // launch and runUntil drive.
        ActivityRefs.videoGeneratorActivity = VideoGenerator.class;
        ActivityRefs.collageVideoService = CollageVideoService.class;
        // The service is created but not started. Commands reach it only through runUntil.
        service = Robolectric.buildService(CollageVideoService.class).create();
    }

    /** A clip of frames alternating red and blue, at 10 fps, with two seconds of 440 Hz tone. */
    private File recordClip(int frames) throws Exception {
        // The same tone file is muxed into the clip here and, in the music test, probed as the
        // music track.
        Uri wav = EditorScreen.wav(tmp.getRoot());
        File clip = new File(tmp.getRoot(), "clip.mp4");
        FrameRecorder recorder = new FrameRecorder();
        recorder.startEncoder(clip.getPath(), true, 64, 48, 10, VideoCodec.H264);
        YuvImage frame = YuvImage.create(64, 48);
        for (int i = 0; i < frames; i++) {
            frame.fillColor(i % 2 == 0 ? Color.RED : Color.BLUE);
            // Timestamps are in microseconds. Frame i is placed at i × 100 ms, so 20 frames cover
            // 0 to 1.9 s at 10 fps.
            recorder.recordFrame(i * 100000L, frame);
        }
        recorder.recordAudio(wav.getPath());
        // The recorder is flushed and released before anything opens the clip for reading.
        recorder.flush();
        recorder.release();
        frame.release();
        return clip;
    }

    /**
     * A cell covers the full height between left and right, given as fractions of the output
     * width, and shows the whole source image. Video cells also carry audio. Photos get end time
     * 0.
     */
    private static OverlayRegion cell(Uri uri, float left, float right, boolean video, int index, int endMs) {
        OverlayRegion region = new OverlayRegion();
        region.setUri(uri);
        region.setPartRect(new RectF(left, 0, right, 1));
        region.setImageRect(new RectF(0, 0, 1, 1));
        region.setVideo(video);
        region.setHasAudio(video);
        region.setEndTimeMs(endMs);
        region.setVolume(1);
        region.setPartIndex(index);
        return region;
    }

    /** Two cells side by side: a green photo and the clip, over a grey background. */
    private CollageDraft draft(int width, int height, int frames) throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        // Every pixel is pure green, which the first test samples in the left cell.
        for (int x = 0; x < 80; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, 0x00FF00);
        File photo = tmp.newFile("photo.png");
        ImageIO.write(image, "png", photo);
        CollageDraft draft = new CollageDraft();
        draft.videoWidth = width;
        draft.videoHeight = height;
        draft.collageType = 1;
        draft.bgValue = Color.GRAY;
        draft.videoParts = new ArrayList<>();
        draft.videoParts.add(cell(Uri.fromFile(photo), 0, 0.5f, false, 0, 0));
        // The cell's end time is frames × 100 ms, matching the clip. For example, 20 frames gives
        // 2000 ms.
        draft.videoParts.add(cell(Uri.fromFile(recordClip(frames)), 0.5f, 1, true, 1, frames * 100));
        return draft;
    }

    /** Starts the generator as the editor's Done does. */
    private VideoGenerator launch(CollageDraft draft) {
        Intent intent = new Intent(app, ActivityRefs.videoGeneratorActivity);
        intent.putExtra("INTENT_SERVICE_CLASS", ActivityRefs.collageVideoService);
        intent.putExtra("INTENT_PARAMS", draft);
        // setup() takes the activity through create, start and resume; any service start it makes
        // is queued until runUntil delivers it.
        return Robolectric.buildActivity(VideoGenerator.class, intent).setup().get();
    }

    /** Runs the main looper and hands the service what the activity starts, until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline of 120 s. The assertTrue fails the test with "timed out" once it
        // passes.
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the work posted to the main thread, such as UI updates posted from the render.
            ShadowLooper.idleMainLooper();
            Intent started;
            // Drains every service intent the shadow application recorded and delivers each one in
            // order with a new start id.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(started).startCommand(0, ++startId);
            }
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(5);
        }
    }

    private File movieFile() {
        // The file the cancel test checks is gone after cancelling.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "output_video_service.mp4");
    }

    @Test
    public void doneRendersTheCollageToAnMp4AndShowsTheResult() throws Exception {
        // 20 frames make a 2 s clip. The 322 width is there to check the rounding asserted below.
        VideoGenerator activity = launch(draft(322, 240, 20));
        // Waits first for the service to stop itself, then for the activity to show the play
        // button, because the UI changes after the service has stopped.
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        runUntil(() -> activity.findViewById(ViewIds.playButton).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(ViewIds.progressWheel).getVisibility());
        // Exactly one inserted row means exactly one video was published.
        assertEquals(1, MediaFiles.files.size());
        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.start(Uri.fromFile(MediaFiles.files.get(0)), StreamType.VIDEO);
        // The width is rounded down to a multiple of 4; the clip's 2 s set the length.
        assertEquals(320, grabber.getVideoWidth());
        assertEquals(240, grabber.getVideoHeight());
        assertEquals(2_000_000, grabber.getDurationUs(), 200_000);
        assertTrue(grabber.getHasAudio());
        // The photo fills the left cell; the clip's red and blue frames follow in the right one.
        grabber.configure(0, 0, 0, 320, 240);
        Bitmap first = grabber.nextImage().toBitmap();
        Bitmap second = grabber.nextImage().toBitmap();
        grabber.release();
        // (80,120) is the centre of the left half and (240,120) the centre of the right half. The
        // thresholds leave room for colour loss from encoding.
        assertTrue(Color.green(first.getPixel(80, 120)) > 200 && Color.red(first.getPixel(80, 120)) < 60);
        assertTrue(Color.red(first.getPixel(240, 120)) > 200 && Color.blue(first.getPixel(240, 120)) < 60);
        assertTrue(Color.blue(second.getPixel(240, 120)) > 200 && Color.red(second.getPixel(240, 120)) < 60);
    }

    @Test
    public void backDuringTheRenderCancelsItAndLeavesNoVideo() throws Exception {
        // A 1280x720 output with 100 frames (10 s) keeps the render running long enough for the
        // cancel button to appear and be pressed.
        VideoGenerator activity = launch(draft(1280, 720, 100));
        runUntil(() -> activity.findViewById(ViewIds.cancelButton).getVisibility() == View.VISIBLE);

        activity.onBackPressed();
        // Confirms the dialog that back opened.
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        ok.performClick();
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        assertTrue(activity.isFinishing());
        // Zero means no row was ever inserted, since delete leaves entries in the list.
        assertEquals(0, MediaFiles.files.size());
        assertFalse(movieFile().exists());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aCollageWithoutVideoEndsInTheErrorDialogAndNotification() throws Exception {
        // Drops the clip cell, leaving only the photo.
        CollageDraft draft = draft(320, 240, 10);
        draft.videoParts.remove(1);
        VideoGenerator activity = launch(draft);
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        // The dialog appears only after the service has stopped, so the two waits run in this
        // order.
        runUntil(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(AppStrings.errorMessage), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.actionButton).getVisibility());
        assertEquals(0, MediaFiles.files.size());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE)).getNotification(123);
        assertEquals("Error to Process, please contact developer.", shadowOf(notification).getContentText());
    }

    @Test
    public void aMutedClipKeepsTheMusicInTheExport() throws Exception {
        // One after another, the clip muted, the tone as music: the music alone makes the sound.
        CollageDraft draft = draft(320, 240, 20);
        draft.playMode = 1;
        // Volume 0 mutes the clip's own audio track.
        draft.videoParts.get(1).setVolume(0);
        draft.audioModel = MediaProbe.probeMedia(EditorScreen.wav(tmp.getRoot()), new StringBuilder());
        // The music plays from its start to its full probed length, at full volume.
        draft.audioModel.endTimeUs = draft.audioModel.durationUs;
        draft.audioModel.volume = 1;
        launch(draft);
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());

        assertEquals(1, MediaFiles.files.size());
        File pcm = tmp.newFile("out.pcm");
        // Decodes the first second of the export (0 to 1_000_000 µs) into raw 16-bit PCM.
        AudioDecoder.Companion.decode(MediaFiles.files.get(0).getPath(), pcm.getPath(), 0, 1_000_000);
        byte[] decoded = Files.readAllBytes(pcm.toPath());
        int peak = 0;
        for (int i = 0; i + 1 < decoded.length; i += 2) {
            // Each sample is little-endian signed 16-bit: the low byte is masked, and the high
            // byte is sign-extended before the shift. For example, bytes 0x10, 0xF0 give -4080,
            // counted as 4080.
            peak = Math.max(peak, Math.abs((short) ((decoded[i] & 0xff) | decoded[i + 1] << 8)));
        }
        // A peak above 2000 out of 32767 shows the music actually reached the export rather than
        // near-silence.
        assertTrue("the exported music is silent: peak " + peak + " in " + decoded.length + " bytes", peak > 2000);
    }
}
