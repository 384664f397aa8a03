/*
 * Serves as Log2's default sink, discarding every message, flushing nothing and reporting itself
 * disabled.
 */
package app.core.log;

/**
 * No op implementation
 */
public class NoOpLogger implements Log2.LogSink {
    @Override
    public void log(String message) {
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
