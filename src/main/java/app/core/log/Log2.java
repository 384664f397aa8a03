package app.core.log;

import javax.annotation.Nullable;

/**
 * Static entry point that forwards every call to a lazily created {@link LogSink}.
 */
public class Log2 {

    /**
     * volatile makes a sink written under the lock visible to threads reading it unlocked.
     */
    @Nullable
    private static volatile LogSink instance;

    private Log2() {
    }

    public static void log(String message) {
        getInstance().log(message);
    }

    public static void flush() {
        getInstance().flush();
    }

    // Double-checked lazy creation; the sink defaults to a no-op implementation.
    private static LogSink getInstance() {
        if (instance == null) {
            synchronized (Log2.class) {
                // Rechecked under the lock so racing first callers create only one sink.
                if (instance == null) {
                    instance = new NoOpLogger();
                }
            }
        }
        return instance;
    }

    public static boolean isEnabled() {
        return getInstance().isEnabled();
    }

    public interface LogSink {
        void log(String message);

        void flush();

        boolean isEnabled();
    }

}
