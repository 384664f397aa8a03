/*
 * Base for the per-track jobs AudioMixer runs. Each keeps the shared latch, its track, its output
 * file and an index-labeled log that logStatus sends to the crash reporter.
 */
package recorder.audio;

import c.h.a.d.media.AudioModel;
import app.util2.CrashReporter;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public abstract class AudioProcessor2 implements Runnable {

    protected final CountDownLatch latch;
    protected final File outputFile;
    protected final AudioModel track;
    protected final StringBuilder logBuilder;

    /**
     * channels and sampleRate are not stored here.
     */
    public AudioProcessor2(CountDownLatch latch, AudioModel track
            , int index, int channels, int sampleRate, File outputFile) {
        this.latch = latch;
        this.track = track;
        this.outputFile = outputFile;
        this.logBuilder = new StringBuilder("AudioAdjust" + index);
    }

    public void logStatus() {
        CrashReporter.logMessage(logBuilder.toString());
    }

}
