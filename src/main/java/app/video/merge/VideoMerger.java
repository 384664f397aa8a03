/*
 * Joins video files end to end into one output through MediaExtractor and MediaMuxer, without
 * re-encoding. The output takes its video format and orientation hint from the first input, and
 * its audio format from the first input found to have audio, because every muxer track must be
 * added before start. Each input is then copied sample by sample, video first and audio second,
 * with timestamps shifted by where the previous input ended so the clips play in sequence. One
 * direct buffer and one BufferInfo are reused for every sample.
 */
package app.video.merge;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;

import com.bramerel.app.core.media.codec.recorder.util.TrackUtils;
import app.media.util.MuxerUtils;
import app.log.AppLog;
import app.util.FileUtils2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class VideoMerger {

  /**
   * A null or empty list writes nothing, and a single input is copied as it is; inputs are opened
   * as local files through their Uri paths.
   */
  public static void mergeVideos(List<Uri> inputVideos, Uri outputFile) throws Exception {
    if (inputVideos == null || inputVideos.size() == 0) {
      return;
    }
    if (inputVideos.size() == 1) {
      FileUtils2.copyUri(inputVideos.get(0), outputFile);
      return;
    }
    // The finally block releases the muxer whether or not merging succeeds; stop is reached only
    // after all inputs are written.
    final MediaMuxer mediaMuxer = MuxerUtils.createMuxer(outputFile);
    try {
    boolean mMuxerStarted = false;
    int videoTrackIndex = -1;
    int audioTrackIndex = -1;
    // time: offset of the current input's video samples
    // videoTime / audioTime: presentation time of the last written video / audio sample
    // timeStamp: last audio presentation time of the previous inputs
    long time = 0, audioTime = 0, timeStamp = 0, videoTime = 0;
    ByteBuffer byteBuffVideo = null;
    final MediaCodec.BufferInfo buffInfo = new MediaCodec.BufferInfo();

    for (int i = 0; i < inputVideos.size(); ++i) {

      final Uri inputVideo = inputVideos.get(i);

      final File inputFile = new File(inputVideo.getPath());
      MediaExtractor extractor = new MediaExtractor();
      try {
      extractor.setDataSource(inputFile.getAbsolutePath());
      int videoInputTrack = TrackUtils.findTrack(extractor, false);
      int audioInputTrack = TrackUtils.findTrack(extractor, true);

      AppLog.debugWithTag("CaptureUtils",
              "videoTrack:" + videoInputTrack + " audioTrack:" + audioInputTrack);

      final MediaFormat videoFormat = extractor.getTrackFormat(videoInputTrack);
      // Only the first input defines the video track; video samples of later inputs go into that
      // same track.
      if (videoTrackIndex < 0) {
        videoTrackIndex = mediaMuxer.addTrack(videoFormat);

        int orientationHint = 0;
        // The rotation key is read only from Android M on; otherwise the hint stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (videoFormat.containsKey("rotation-degrees")) {
            orientationHint = videoFormat.getInteger("rotation-degrees");
          }
        }
        mediaMuxer.setOrientationHint(orientationHint);

      }
      if (audioTrackIndex < 0 && audioInputTrack >= 0) {
        final MediaFormat audioFormat = extractor.getTrackFormat(audioInputTrack);
        audioTrackIndex = mediaMuxer.addTrack(audioFormat);
      }
      // If no audio track exists yet, later inputs are probed for one while the muxer is still
      // unstarted, because MediaMuxer accepts no tracks after start; the loop stops at the first
      // input with audio.
      for (int j = i + 1; audioTrackIndex < 0 && !mMuxerStarted && j < inputVideos.size(); ++j) {
        audioTrackIndex = addAudioTrackOf(inputVideos.get(j), mediaMuxer);
      }
      if (!mMuxerStarted) {
        mediaMuxer.start();
        mMuxerStarted = true;
      }
      // Buffer size comes from the format's max input size, or else width × height × 3 / 2; for
      // 1280 × 720 that is 1,382,400 bytes. The buffer only grows, so it fits the largest input
      // seen so far.
      final int videoMaxInputSize = videoFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
              ? videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
              : videoFormat.getInteger(MediaFormat.KEY_WIDTH) * videoFormat.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2;
      if (byteBuffVideo == null || videoMaxInputSize > byteBuffVideo.capacity()) {
        byteBuffVideo = ByteBuffer.allocateDirect(videoMaxInputSize);
      }

      // VIDEO
      extractor.selectTrack(videoInputTrack);
      while (true) {
        byteBuffVideo.clear();

        ///重点，获取实际时间戳
        buffInfo.presentationTimeUs = extractor.getSampleTime() + time;
        // The offset shifts each sample: if the previous input's last video sample was at
        // 2,000,000 µs, a sample at 33,333 µs here is written at 2,033,333 µs.
        buffInfo.flags = extractor.getSampleFlags();
        buffInfo.size = extractor.readSampleData(byteBuffVideo, 0);
        // 媒体流结尾
        if (buffInfo.size < 0) {
          break;
        }
        // Before Lollipop, position and limit are set by hand so writeSampleData takes exactly the
        // bytes just read.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
          byteBuffVideo.position(0);
          byteBuffVideo.limit(buffInfo.size);
        }

        mediaMuxer.writeSampleData(videoTrackIndex, byteBuffVideo, buffInfo);
        extractor.advance();
        // The last written timestamp becomes the offset for the next input's video.
        videoTime = buffInfo.presentationTimeUs;
      }
      // 如果存在音频轨道，则直接写入混合文件的音频轨道中。
      if (audioTrackIndex >= 0 && audioInputTrack >= 0) {
        // Audio is read in a second pass with only the audio track selected, reusing the same
        // buffer.
        extractor.unselectTrack(videoInputTrack);

        // ---取得audio的信息
        extractor.selectTrack(audioInputTrack);

        while (true) {
          byteBuffVideo.clear();
          // Audio is offset by the larger of where the previous video and the previous audio
          // ended, so it starts no earlier than either.
          buffInfo.presentationTimeUs =
                  (time > timeStamp ? time : timeStamp) + extractor.getSampleTime();
          buffInfo.size = extractor.readSampleData(byteBuffVideo, 0);
          buffInfo.flags = extractor.getSampleFlags();
          if (buffInfo.size < 0) {
            break;
          }
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            byteBuffVideo.position(0);
            byteBuffVideo.limit(buffInfo.size);
          }
          mediaMuxer.writeSampleData(audioTrackIndex, byteBuffVideo, buffInfo);
          extractor.advance();
          audioTime = buffInfo.presentationTimeUs;
        }
      }
      // Keeps the previous value when this input wrote no audio.
      timeStamp = audioTime;
      } finally {
      extractor.release();
      }
      // The next input's samples start from this video end time.
      time = videoTime;
    }
    mediaMuxer.stop();
    } finally {
    mediaMuxer.release();
    }
  }

  /**
   * Opens another input only to add its audio format to the muxer; returns the new track index, or
   * -1 if the input has no audio. The probe is released in every case.
   */
  private static int addAudioTrackOf(Uri inputVideo, MediaMuxer mediaMuxer) throws Exception {
    final MediaExtractor probe = new MediaExtractor();
    try {
      probe.setDataSource(new File(inputVideo.getPath()).getAbsolutePath());
      final int audioInputTrack = TrackUtils.findTrack(probe, true);
      return audioInputTrack >= 0 ? mediaMuxer.addTrack(probe.getTrackFormat(audioInputTrack)) : -1;
    } finally {
      probe.release();
    }
  }
}
