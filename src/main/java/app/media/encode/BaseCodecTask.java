package app.media.encode;

import app.log.AppLog;
import recorder.RecorderBase;
import app.util2.CrashReporter;

import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.CountDownLatch;

/**
 * Runs runCodec, then always release, then always counts down doneLatch, so a waiter is
 * released even after a failure.
 */
public abstract class BaseCodecTask implements Runnable {
    protected volatile RecorderBase recorder;
    private volatile CountDownLatch doneLatch;
    private volatile boolean succeeded;
    protected volatile StringBuilder log;

    public BaseCodecTask(RecorderBase muxer, CountDownLatch doneLatch) {
        this.recorder = muxer;
        log = new StringBuilder();
        this.doneLatch = doneLatch;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void flushLog() {
        CrashReporter.logMessage(log.toString());
    }

    protected void reportError(Exception e) {
        flushLog();
        CrashReporter.reportException(e);
    }

    @Override
    public void run() {
        try {
            try {
                runCodec();
                succeeded = true;
            } catch (InterruptedException | ClosedByInterruptException e) {
                e.printStackTrace();
                log.append(e.getMessage());

            } catch (Exception e) {
                e.printStackTrace();
                log.append(e.getClass().getSimpleName()).append(" ").append(e.getMessage());
                succeeded = false;
                reportError(e);
            }
        } finally {
            AppLog.debugWithTag("MyCodec", "finally");

            // A failure while releasing is reported but does not change succeeded.
            try{
                release();
            }catch (Exception e) {
                e.printStackTrace();
                reportError(e);
            }finally {
                // In a finally so the latch is counted down even when release throws.
                if (doneLatch != null) {
                    doneLatch.countDown();
                }
            }
        }

    }

    /** Runs the codec work until it finishes or the thread is interrupted. */
    protected abstract void runCodec() throws Exception;

    /** Releases the codec resources; always called after {@link #runCodec()}. */
    protected abstract void release();

}
