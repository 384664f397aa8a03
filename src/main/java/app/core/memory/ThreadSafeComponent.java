package app.core.memory;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The annotation only documents thread safety; nothing here enforces it.
 */
@ThreadSafe
public class ThreadSafeComponent implements MemoryTrimmable {
    // Holds no memory, so there is nothing to trim.
    @Override
    public void trim(MemoryTrimType trimType) {
    }
}
