/*
 * Encodes raw audio bytes pushed from another thread into AAC and writes each encoded sample to
 * the recorder's audio track. runCodec runs on the task thread. It configures and starts the
 * codec, sets running, and then drains output until a buffer carries the end-of-stream flag or the
 * thread is interrupted. queueInput runs on a producer thread and rebases each timestamp to the
 * first one it saw. codecLock makes queueInput and release take turns, so the codec is never
 * stopped or released while an input buffer is being dequeued or filled.
 */
package app.media.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import app.log.AppLog;
import recorder.RecorderBase;
import app.media.codec.MediaCodecUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class AudioEncoder extends BaseCodecTask {
  /**
   * The value -1 means no input has arrived yet; the first queueInput call stores its timestamp
   * here.
   */
  private long firstPresentationUs = -1;
  private volatile MediaCodec codec;
  /**
   * Written by the encoder thread and read by the producer inside queueInput, hence volatile;
   * while it is false, queueInput drops its input silently.
   */
  private volatile boolean running;
  private final Object codecLock = new Object();

  public AudioEncoder(RecorderBase muxer,CountDownLatch doneLatch) {
      super(muxer,doneLatch);
    log.append("AudioEncoder");
  }

  @Override protected void runCodec() throws Exception {
      MediaFormat format = new MediaFormat();
      format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);// 设置音频编码格式
      format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);// 设置音频编码级别
      format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);// 设置音频采样率
      format.setInteger(MediaFormat.KEY_CHANNEL_COUNT,1);
      format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16000);// 设置音频缓冲区大小
      format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);// 设置音频编码比特率

      codec = MediaCodecUtil.createEncoder(format,MediaFormat.MIMETYPE_AUDIO_AAC,log);
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
      log.append(" start()");
      // Set only after start(), so queueInput cannot dequeue from a codec that has not started.
      running = true;

      MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
      int trackIndex = -1;
      long lastPresentationTime = 0;

      // On interrupt the loop ends with a normal return, so the base run marks the task succeeded.
      while (!Thread.currentThread().isInterrupted()) {
          // The timeout is 2500 µs, so the interrupt check runs at least every 2.5 ms while no
          // output is ready.
          int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 2500);
          AppLog.debugWithTag("AudioEncoder", "encode outputBufferId = " + outputBufferId);
          if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
              continue;
          } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
              MediaFormat newFormat = codec.getOutputFormat();
              // The returned index is used for every later writeSample; this class passes false,
              // while VideoEncoder passes true.
              trackIndex = recorder.addTrack(false,newFormat);
          } else if (outputBufferId < 0) {
              AppLog.errorWithTag("AudioEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferId);
          } else {
              ByteBuffer encodedData;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  encodedData = codec.getOutputBuffer(outputBufferId);
              } else {
                  encodedData = codec.getOutputBuffers()[outputBufferId];
              }

              // Setting the size to 0 sends the codec-config buffer into the skip branch below, so
              // it is never written as a sample.
              if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                  AppLog.debugWithTag("AudioEncoder", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                  bufferInfo.size = 0;
              }

              // Samples stamped earlier than the last written one are logged and dropped, which
              // keeps written timestamps non-decreasing; with a last time of 46000 and an incoming
              // 23000, nothing is written.
              if (encodedData == null || bufferInfo.size <= 0 || bufferInfo.presentationTimeUs < lastPresentationTime) {
                  AppLog.errorWithTag("AudioEncoder", "size:" + bufferInfo.size + " pTime:" + bufferInfo.presentationTimeUs + " lastTime:" + lastPresentationTime);
              } else {
                  recorder.writeSample(trackIndex,encodedData, bufferInfo);
                  lastPresentationTime = bufferInfo.presentationTimeUs;
              }

              // Runs in both branches, and only after writeSample, because encodedData is the
              // codec's own memory.
              codec.releaseOutputBuffer(outputBufferId, false);

              if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                  running = false;
                  AppLog.debug("encoderDone");
                  log.append(" done()");
                  break;
              }
          }
      }
  }

    @Override
    protected void release() {
        // Cleared before taking the lock, so any queueInput call that gets the lock afterwards
        // sees false and queues nothing.
        running = false;
        synchronized (codecLock) {
            if (codec != null) {
                try {
                    // stop sits in a try block so that release still runs if stop throws.
                    codec.stop();
                } finally {
                    codec.release();
                }
            }
        }
    }

    public void queueInput(byte[] bytes, long presentationTimeUs) {
      if (firstPresentationUs == -1) {
          firstPresentationUs = presentationTimeUs;
      }
      // A first call at 5,000,000 µs followed by one at 5,023,220 µs queues the second buffer at
      // 23,220 µs.
      long relativeTimeUs = presentationTimeUs - firstPresentationUs;

      synchronized (codecLock) {
      if (codec != null && running) {
          int inputBufferId = codec.dequeueInputBuffer(2500);
          if (inputBufferId >= 0 && bytes != null) {
              ByteBuffer inputBuffer;
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  inputBuffer = codec.getInputBuffer(inputBufferId);
              } else {
                  inputBuffer = codec.getInputBuffers()[inputBufferId];
              }
              if (inputBuffer != null) {
                  // Input longer than the buffer is truncated: 20000 bytes into a limit of 16000
                  // queues 16000, and the remaining bytes are lost.
                  int inputLength = (bytes.length <= inputBuffer.limit()) ? bytes.length : inputBuffer.limit();
                  inputBuffer.clear();
                  inputBuffer.put(bytes, 0, inputLength);
            // Checked again because the encoder thread can clear it at end of stream while this
            // buffer is being filled.
            if (running) {
                codec.queueInputBuffer(inputBufferId, 0, inputLength, relativeTimeUs, 0);
            }
          }
        }else{
              // Reached when no input buffer frees up within 2.5 ms or when bytes is null.
              AppLog.errorWithTag( "AudioEncoder", "Lost audio data.");
          }
      }
      }
    }
}
