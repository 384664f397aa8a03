/*
 * Combines the audio formats of several tracks into one target format, and holds a fixed table of
 * sample rates. mergeAudioModels skips tracks not marked ready. From the rest it keeps the lowest
 * sample rate and channel count and the highest bitrate and buffer size. It can also append each
 * track's size and channel/rate pair to a caller's log.
 */
package app.media.util;

import android.util.SparseIntArray;

import app.log.AppLog;
import app.util.FileUtils;
import c.h.a.d.media.AudioModel;

import java.util.List;

public class AudioUtils {
    /**
     * Maps the thirteen sample rates from 96000 down to 7350 to positions 0 through 12, in
     * descending order of rate.
     */
    private static final SparseIntArray SAMPLE_RATE_INDEX = new SparseIntArray();

    static {
        SAMPLE_RATE_INDEX.put(96000, 0);
        SAMPLE_RATE_INDEX.put(88200, 1);
        SAMPLE_RATE_INDEX.put(64000, 2);
        SAMPLE_RATE_INDEX.put(48000, 3);
        SAMPLE_RATE_INDEX.put(44100, 4);
        SAMPLE_RATE_INDEX.put(32000, 5);
        SAMPLE_RATE_INDEX.put(24000, 6);
        SAMPLE_RATE_INDEX.put(22050, 7);
        SAMPLE_RATE_INDEX.put(16000, 8);
        SAMPLE_RATE_INDEX.put(12000, 9);
        SAMPLE_RATE_INDEX.put(11025, 10);
        SAMPLE_RATE_INDEX.put(8000, 11);
        SAMPLE_RATE_INDEX.put(7350, 12);
    }

    /**
     * Example: ready tracks at 44100 Hz stereo 128000 and 48000 Hz mono 96000 give 44100 Hz, 1
     * channel and bitrate 128000. With no ready track, rate and channels stay Integer.MAX_VALUE
     * and bitrate and buffer size stay Integer.MIN_VALUE.
     */
    public static AudioModel mergeAudioModels(List<AudioModel> audioModels, StringBuilder mediaLog) {
        int maxSampleRate = Integer.MAX_VALUE;
        int maxChannel = Integer.MAX_VALUE;
        int maxBitrate = Integer.MIN_VALUE;
        int maxBufferSize = Integer.MIN_VALUE;
        for (AudioModel audioModel : audioModels) {
            if (!audioModel.ready) {
                continue;
            }
            maxSampleRate = Math.min(maxSampleRate, audioModel.sampleRate);
            maxChannel = Math.min(maxChannel, audioModel.channels);
            maxBitrate = Math.max(maxBitrate, audioModel.bitrate);
            maxBufferSize = Math.max(maxBufferSize, audioModel.maxBufferSize);

            if (mediaLog != null) {
                mediaLog.append(" size:").append(FileUtils.getFormattedSize(audioModel.uri)).append(" cs:");
                mediaLog.append(audioModel.channels).append("-").append(audioModel.sampleRate);
            }
            AppLog.debugWithTag("AudioUtils", "volume:" + audioModel.volume);
        }
        AudioModel result = new AudioModel();
        result.sampleRate = maxSampleRate;
        result.channels = maxChannel;
        result.bitrate = maxBitrate;
        result.maxBufferSize = maxBufferSize;
        return result;
    }
}
