/*
 * Configures the shared AudioMixer for collage audio: a fixed 44100 Hz stereo output format,
 * AudioAdjustTask as the per-track decoder, and WAV conversion only when mixEnabled is set.
 * AudioMerger sets that flag only for the mode 1 sequence mix.
 */
package app.collage.video.audio;

import c.h.a.d.media.AudioModel;
import recorder.audio.AudioMixer;
import recorder.audio.AudioProcessor2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class AudioMixerTask extends AudioMixer {

    /**
     * Decides whether convertToWav converts or passes the file through.
     */
    private final boolean mixEnabled;

    public AudioMixerTask(List<AudioModel> audioModels,
                          ExecutorService executor,
                          int playMode,
                          boolean mixEnabled,
                          boolean mixOriginal,
                          boolean mixVideoAudio) {
        super(audioModels, executor, playMode, mixOriginal, mixVideoAudio);
        this.mixEnabled = mixEnabled;
    }

    @Override
    protected AudioProcessor2 createProcessor(CountDownLatch latch,
                                              AudioModel am,
                                              int index,
                                              int sampleRate,
                                              int channels,
                                              File audioFile) {
        // Each track is decoded and trimmed by an AudioAdjustTask.
        return new AudioAdjustTask(latch, am, index, sampleRate, channels, audioFile);
    }

    @Override
    protected void init() {
        // Fixed output format: 44100 Hz, 2 channels
        this.sampleRate = 44100;
        this.channels = 2;
    }

    @Override
    protected File convertToWav(File audioFile) throws IOException, InterruptedException {
        if (mixEnabled) {
            // With mixEnabled off, the decoded file is used as it is.
            return super.convertToWav(audioFile);
        } else {
            return audioFile;
        }
    }
}
