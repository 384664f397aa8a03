/*
 * Exercises native code through its Java wrappers on small inputs the tests build themselves. A
 * WAV ramp serves audio probing and range decoding, 8 x 8 bitmaps serve alpha-masked blending, a
 * 20 x 20 black-white edge serves the blur weights, and a ten-frame clip is recorded and then
 * decoded frame by frame. Sizes and timestamps are chosen so each expected value can be worked out
 * by hand.
 */
package com.android.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.net.Uri;

import app.base2.BaseApp;
import app.util.BitmapBlur;
import com.velsavex.videocollage.EditorScreen;
import recorder.wav.WavWriter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The JNI libraries through the com.android.jni classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class NativeMediaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void loadLibraries() {
        // Runs once before any test in the class, so every test finds the libraries loaded.
        EditorScreen.loadLibraries();
    }

    /** One second of 44.1 kHz stereo: a ramp, so every sample pair is distinct. */
    private File makeWav(byte[] pcm) throws Exception {
        // Fills the caller's array in place with 16-bit little-endian samples of value i * 7 cut
        // to a short, so the caller keeps the exact bytes to compare against. 44100 * 4 bytes is
        // one second: 44100 frames of two 2-byte samples.
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (i * 7);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File raw = tmp.newFile("in.pcm");
        Files.write(raw.toPath(), pcm);
        File wav = tmp.newFile("in.wav");
        WavWriter.writeWav(44100, AudioFormat.CHANNEL_IN_STEREO, 2, raw, wav);
        return wav;
    }

    @Test
    public void audioIsProbedAndARangeDecodedToPcm() throws Exception {
        byte[] pcm = new byte[44100 * 4];
        File wav = makeWav(pcm);

        FrameGrabber grabber = new FrameGrabber();
        grabber.start(Uri.fromFile(wav), StreamType.AUDIO);
        assertEquals(44100, grabber.getSampleRate());
        assertEquals(2, grabber.getChannels());
        assertEquals(1000000L, grabber.getDurationUs());
        grabber.release();

        // 0.25 s to 0.75 s is sample pairs 11025 to 33075, byte for byte.
        File out = tmp.newFile("out.pcm");
        // Times are in microseconds; the expected slice is bytes 44100 to 132300 of the raw data,
        // four bytes per stereo pair.
        AudioDecoder.Companion.decode(wav.getPath(), out.getPath(), 250000, 750000);
        assertArrayEquals(Arrays.copyOfRange(pcm, 11025 * 4, 33075 * 4), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void overlayBlendsThroughItsExtractedAlpha() {
        Bitmap sticker = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        // Left half opaque, right half transparent.
        for (int y = 0; y < 8; y++) {
            for (int x = 4; x < 8; x++) {
                // Columns 4 to 7 get alpha 0 with the red kept.
                sticker.setPixel(x, y, Color.argb(0, 255, 0, 0));
            }
        }
        Bitmap background = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.GREEN);
        YuvImage item = YuvImage.fromBitmap(sticker);
        YuvImage frame = YuvImage.fromBitmap(background);
        Bitmap mask = Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8);

        // The mask receives the sticker's alpha before blending: opaque in the left four columns,
        // 0 in the right four.
        YuvImage.ops.extractAlpha(sticker, mask);
        YuvImage.blend(item, 0, 0, frame, 0, 0, mask, 0, 0);

        Bitmap result = frame.toBitmap();
        int left = result.getPixel(1, 4), right = result.getPixel(6, 4);
        // Thresholds rather than exact colors leave room for any loss in the conversions to and
        // from YuvImage.
        assertTrue(Color.red(left) > 200 && Color.green(left) < 60);
        assertTrue(Color.green(right) > 200 && Color.red(right) < 60);
        item.release();
        frame.release();
    }

    @Test
    public void blurWeighsNeighboursByDistance() {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int y = 0; y < 20; y++) {
            for (int x = 10; x < 20; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }

        assertEquals(bitmap, BitmapBlur.blurBitmap(bitmap, 3, true));

        // Radius 3 weighs distances 0..3 as 4, 3, 2, 1 (16 in all): the last black column sees
        // 3 + 2 + 1 white, 255 * 6 / 16 = 96; the far edges stay as they were.
        assertEquals(96, Color.red(bitmap.getPixel(9, 10)));
        // Column 10, the first white one, mirrors this: black at distances 1 to 3 weighs 6 of 16,
        // leaving 255 - 96 = 159.
        assertEquals(255 - 96, Color.red(bitmap.getPixel(10, 10)));
        // Columns 0 and 19 are more than 3 columns from the edge, so every pixel they weigh has
        // one color.
        assertEquals(Color.BLACK, bitmap.getPixel(0, 10));
        assertEquals(Color.WHITE, bitmap.getPixel(19, 10));
    }

    /** A clip made with FrameRecorder reads back with its size and duration, frames and audio. */
    @Test
    public void recordedVideoDecodesFrameByFrameWithItsAudio() throws Exception {
        File wav = makeWav(new byte[44100 * 4]);
        File video = new File(tmp.getRoot(), "clip.mp4");
        // One second: ten frames, red then blue, and the WAV's audio.
        FrameRecorder recorder = new FrameRecorder();
        // Frames are 64 x 48, and the timestamps below step by 100000 µs, so ten frames span one
        // second.
        recorder.startEncoder(video.getPath(), true, 64, 48, 10, VideoCodec.H264);
        YuvImage frame = YuvImage.create(64, 48);
        for (int i = 0; i < 10; i++) {
            // Frames 0 to 4 are red and 5 to 9 blue.
            frame.fillColor(i < 5 ? Color.RED : Color.BLUE);
            recorder.recordFrame(i * 100000L, frame);
        }
        List<Double> progress = new ArrayList<>();
        // The listener is attached after the frames, so progress holds only values reported from
        // here on; the last one must reach 1.0.
        recorder.setListener(progress::add);
        recorder.recordAudio(wav.getPath());
        recorder.flush();
        recorder.release();
        frame.release();
        assertEquals(1.0, progress.get(progress.size() - 1), 0);

        FrameYuvGrabber grabber = new FrameYuvGrabber();
        grabber.start(Uri.fromFile(video), StreamType.VIDEO);
        assertEquals(64, grabber.getVideoWidth());
        assertEquals(48, grabber.getVideoHeight());
        assertTrue(grabber.getHasAudio());
        // The duration may be off by up to 50 ms either way.
        assertEquals(1000000L, grabber.getDurationUs(), 50000);
        grabber.configure(90f, 0, 0, 64, 48); // a quarter turn: 48x64
        List<Integer> colors = new ArrayList<>();
        YuvImage image;
        long last = -1;
        while ((image = grabber.nextImage()) != null) {
            assertEquals(48, image.getWidth());
            // (24, 32) is the center of the turned 48 x 64 image.
            colors.add(image.toBitmap().getPixel(24, 32));
            last = grabber.getPosition();
        }
        assertEquals(10, colors.size());
        // The last frame's position is its timestamp, 9 * 100000 µs.
        assertEquals(900000L, last);
        // Index 2 falls inside the red run and index 7 inside the blue one, away from the change
        // at frame 5.
        assertTrue(Color.red(colors.get(2)) > 200 && Color.blue(colors.get(2)) < 60);
        assertTrue(Color.blue(colors.get(7)) > 200 && Color.red(colors.get(7)) < 60);
        grabber.release();

        // Half a second of the AAC track comes back as 44.1 kHz stereo PCM that is not silent.
        File out = tmp.newFile("out.pcm");
        AudioDecoder.Companion.decode(video.getPath(), out.getPath(), 0, 500000);
        byte[] decoded = Files.readAllBytes(out.toPath());
        // Half a second at 44.1 kHz is 22050 stereo pairs of 4 bytes, 88200 bytes.
        assertEquals(22050 * 4, decoded.length);
        int peak = 0;
        for (int i = 0; i < decoded.length; i += 2) {
            // Rebuilds each little-endian sample: the low byte masked to 0..255, the high byte
            // shifted with its sign, then cast to short.
            peak = Math.max(peak, Math.abs((short) ((decoded[i] & 0xff) | decoded[i + 1] << 8)));
        }
        // The input here is makeWav's ramp, whose samples grow large, so a peak above 4000 shows
        // that real audio came through, with margin for the lossy encoding.
        assertTrue(peak > 4000);
    }
}
