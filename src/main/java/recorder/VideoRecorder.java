/*
 * Turns a still image into an MP4 file by drawing it with OpenGL for a video encoder while a
 * second worker runs alongside; both are handed this recorder and its muxer. The constructor sizes
 * the video from the image, names the output in the cache after the item id, and presets audio as
 * ready so the muxer waits only for video. process() runs both workers on their own threads and,
 * when both succeed, points the model at the output file.
 */
package recorder;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Pair;

import app.media.model.ImageModel;
import app.gl.shader.OpenGLUtils;
import app.log.AppLog;
import app.render.ui.DrawableOverlay;
import app.util.BitmapIO;
import app.util.FileUtils;
import app.media.encode.PhotoDecoder;
import app.media.encode.VideoEncoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于 OpenGL 录制视频
 */
public class VideoRecorder extends RecorderBase implements FrameListener {

    private static final String TAG = "Recorder";

    private VideoEncoder videoEncoder;
    private PhotoDecoder audioEncoder;
    private ImageModel session;
    private DrawableOverlay renderer;
    private int videoWidth;
    private int videoHeight;
    private int durationSeconds;

    public VideoRecorder(ImageModel artItem, int durationSeconds) {
        this.session = artItem;

        setAudioReady(true);
        Point point = BitmapIO.getImageSize(artItem.uri);
        Pair<Integer, Integer> videoSize = computeVideoSize(point.x, point.y);
        videoWidth = videoSize.first;
        videoHeight = videoSize.second;
        setSize(videoWidth, videoHeight);
        setOutputUri(Uri.fromFile(FileUtils.getCacheFileKeep(artItem.id + ".mp4")));
        this.durationSeconds = durationSeconds;

        AppLog.debugWithTag(TAG, "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
    }

    /**
     * Caps the longer side at 1080 and rounds it down to a multiple of 16, then scales the other
     * side by the aspect ratio and rounds that down too. Example: 4000x3000 gives 1080/16*16 =
     * 1072 wide and 3000*1072/4000 = 804, rounded to 800 high. Square images take the else branch,
     * and a 0x0 size divides by zero.
     */
    private Pair<Integer, Integer> computeVideoSize(int bitmapW, int bitmapH) {
        double giveUpLength = 1080;    //need to give up part of the original photo
        int videoW;
        int videoH;
        if (bitmapW > bitmapH) {
            //round down to a number that can divided by 16
            videoW = Math.min(bitmapW, (int) giveUpLength) / 16 * 16;
            videoH = bitmapH * videoW / bitmapW / 16 * 16;
        } else {
            videoH = Math.min(bitmapH, (int) giveUpLength) / 16 * 16;
            videoW = bitmapW * videoH / bitmapH / 16 * 16;
        }
        return new Pair<>(videoW, videoH);
    }

    @Override
    public void prepare() {
        // Builds the renderer for the image at video size; this must run before onFrameAvailable,
        // which uses it.
        OpenGLUtils.queryMaxTextureSize();
        renderer = new DrawableOverlay(session.uri, 0);
        renderer.initGl();
        renderer.onViewSizeChanged(videoWidth, videoHeight);
        renderer.setImageSize(videoWidth, videoHeight);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st, long timestampUs) {
        // The texture and timestamp are ignored: every call resets the viewport to the video size
        // and calls renderer.onInit.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        renderer.onInit();
    }

    @Override
    public void dumpLog() {
        super.dumpLog();

        if (videoEncoder != null) {
            videoEncoder.flushLog();
        }
        if (audioEncoder != null) {
            audioEncoder.flushLog();
        }
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public void process() throws Exception {
        super.process();

        //1.准备Video Encoder
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // Both workers share this latch of two and the cancel flag. await() has no timeout, so
        // this thread blocks until the count reaches zero.
        CountDownLatch latch = new CountDownLatch(2);
        videoEncoder = new VideoEncoder(this, latch, cancelled);
        videoEncoder.setIFrameInterval(0);
        audioEncoder = new PhotoDecoder(this, latch, videoEncoder, this, cancelled);

        Thread videoThread = new Thread(videoEncoder);
        Thread audioThread = new Thread(audioEncoder);

        videoThread.start();
        audioThread.start();
        latch.await();

        // If either worker fails, this throws and leaves the model's type and URI unchanged.
        if (!audioEncoder.isSucceeded() || !videoEncoder.isSucceeded()) {
            throw new Exception("Video or audio process failed.");
        }

        this.session.mediaType = 1;
        this.session.uri = getOutputUri();
        AppLog.debugWithTag(TAG, session.toString());
    }

}
