/*
 * Encodes frames drawn onto an input Surface into AVC and writes them to the recorder's video
 * track. runCodec waits up to 5 seconds on formatLatch. It then builds the format from the
 * recorder's size and a frame rate, taken from inputFormat or else 30, with a bitrate capped under
 * the encoder's maximum. After creating the input surface and starting the codec, it counts down
 * startedLatch so the producer can fetch the surface. The drain loop sends end-of-input once
 * endOfStream turns true, and it ends on the end-of-stream flag, after too many empty polls, or by
 * throwing on interrupt.
 */
package app.media.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import app.log.AppLog;
import recorder.RecorderBase;
import app.media.codec.MediaCodecUtil;
import app.media.util.VideoUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEncoder extends BaseCodecTask {
    private MediaCodec codec;
    /**
     * release calls stop only when this is true, so a failure between creating and starting the
     * codec skips stop and goes straight to release.
     */
    private boolean started;//是否开始编码
    private final CountDownLatch startedLatch;
    private final CountDownLatch formatLatch;
    /**
     * Read after formatLatch opens; when this is null or has no frame rate, 30 fps is used.
     */
    private volatile MediaFormat inputFormat;
    /**
     * Shared with the producer, which sets it to true to ask the encoder to finish.
     */
    private final AtomicBoolean endOfStream;
    /**
     * Written by the encoder thread and read by the producer through getInputSurface; it stays
     * null until startedLatch is counted down.
     */
    private volatile Surface inputSurface;
    /**
     * KEY_I_FRAME_INTERVAL is given in seconds, so the default of 1 gives one key frame per
     * second.
     */
    private int iFrameInterval;

   public VideoEncoder(RecorderBase muxer,CountDownLatch doneLatch,AtomicBoolean endOfStream) {
       super(muxer,doneLatch);
       this.endOfStream = endOfStream;
       startedLatch = new CountDownLatch(1);
       formatLatch = new CountDownLatch(1);
       iFrameInterval = 1;
       log.append("VideoEncoder");
  }

    @Override
    protected void runCodec() throws TimeoutException, InterruptedException, IOException {
        started = false;
        int width = recorder.getWidth();
        int height = recorder.getHeight();

        if(!formatLatch.await(5, TimeUnit.SECONDS)){
            throw new TimeoutException("Wait input format timeout!");
        }

        log.append(" inputFormat==null?").append(inputFormat==null);

        int frameRate = 30;
        if(inputFormat!=null && inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE)){
            frameRate = inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        }

        int bitRate = (int)VideoUtils.estimateBitrate(width,height,frameRate);

        AppLog.debugWithTag("VideoEncoder" ,"frameRate:"+frameRate+" bitrate:"+bitRate);

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        codec = MediaCodecUtil.createEncoder(format,MediaFormat.MIMETYPE_VIDEO_AVC,log);

        boolean supportProfileHigh = MediaCodecUtil.supportsProfileLevel(codec,MediaFormat
                .MIMETYPE_VIDEO_AVC,format,
                MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,MediaCodecInfo.CodecProfileLevel
                .AVCLevel32);
        log.append(" supportProfileHigh:").append(supportProfileHigh);

        AppLog.debugWithTag("VideoEncoder"," supportProfileHigh:"+supportProfileHigh);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int maxBitRate = MediaCodecUtil.getMaxBitrate(codec,MediaFormat.MIMETYPE_VIDEO_AVC);
            AppLog.debugWithTag("VideoEncoder"," maxBitrate:"+maxBitRate);
            // A maximum of 0 or less skips the cap; an estimate of 20,000,000 against a maximum of
            // 10,000,000 becomes 8,000,000, which is 80% of the maximum.
            if (maxBitRate > 0 && bitRate > maxBitRate) {
                String msg = bitRate + " bitrate too large,set to:" + maxBitRate;
                AppLog.debugWithTag("VideoEncoder", msg);

                log.append(msg);
                bitRate = (int)(maxBitRate * 0.8f);
            }
        }

        // A bitrate that is not positive leaves the key out of the format.
        if(bitRate > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        }

        log.append(format.toString());
        AppLog.debugWithTag("VideoEncoder",format.toString());
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
        started = true;
        log.append(" start()");
        // Counted down after start, so getInputSurface already returns the surface when waiters
        // wake.
        startedLatch.countDown();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int trackIndex = -1;
        long lastPresentationTime = 0;
        // Acts as a 0/1 flag, so signalEndOfInputStream is sent only once.
        int inputEOS = 0;
        // Counts consecutive empty polls after end of input; any other result resets it to 0. At
        // 2.5 ms per poll, the 11th empty poll in a row, about 27.5 ms without output, ends the
        // loop.
        int outIdleTimesC = 0;

        while (!Thread.currentThread().isInterrupted()) {
            if(endOfStream.get()&&inputEOS==0){
                codec.signalEndOfInputStream();
                inputEOS = 1;
            }

            int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 2500);
            // This check runs before the continue below; otherwise empty polls would never be
            // counted.
            if(inputEOS!=0 && outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER){
                outIdleTimesC++;
                if(outIdleTimesC>10){
                    AppLog.errorWithTag("VideoEncoder", "INFO_TRY_AGAIN_LATER 10 times,force " +
                            "End!");
                    return;
                }
            }else{
                outIdleTimesC = 0;
            }

            if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                continue;
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = codec.getOutputFormat();
                trackIndex = recorder.addTrack(true,newFormat);
            } else if (outputBufferId < 0) {
                AppLog.errorWithTag("VideoEncoder", "unexpected result from decoder.dequeueOutputBuffer: " + outputBufferId);
            } else {
                ByteBuffer encodedData;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    encodedData = codec.getOutputBuffer(outputBufferId);
                } else {
                    encodedData = codec.getOutputBuffers()[outputBufferId];
                }

                // A bit test, so the config flag is caught even when other flags are set with it.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    AppLog.debugWithTag("VideoEncoder", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                if (encodedData == null || bufferInfo.size <= 0 || bufferInfo.presentationTimeUs < lastPresentationTime) {
                    AppLog.errorWithTag("VideoEncoder", "size:" + bufferInfo.size + " pTime:" + bufferInfo.presentationTimeUs + " lastTime:" + lastPresentationTime);
                } else {
                    recorder.writeSample(trackIndex, encodedData, bufferInfo);
                    lastPresentationTime = bufferInfo.presentationTimeUs;
                }

                codec.releaseOutputBuffer(outputBufferId, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    AppLog.debug("encoderDone");
                    log.append(" done()");
                    return;
                }
            }
        }
        // Reached only on interrupt; the base run catches this, logs it without reporting, and
        // leaves succeeded false.
        throw new InterruptedException();
    }

    @Override
    protected void release() {
        AppLog.debugWithTag("VideoEncoder", "finally");
        // This local copy is read once, but release() below is called through the field.
        MediaCodec codec = this.codec;
        if (codec != null) {
            try {
                if(started){
                    codec.stop();
                }
            } finally {
                this.codec.release();
            }
        }

    }


    public CountDownLatch getStartedLatch() {
        return startedLatch;
    }

    public CountDownLatch getFormatLatch() {
        return formatLatch;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Read when runCodec builds the format, so it takes effect only if set before the task
     * runs.
     */
    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }
}
