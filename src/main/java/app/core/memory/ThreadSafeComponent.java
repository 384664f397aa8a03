package app.core.memory;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The annotation only documents thread safety; nothing here enforces it.
 */
@ThreadSafe
public class ThreadSafeComponent implements com.facebook.common.memory.a {
}
