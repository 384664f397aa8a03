/*
 * Acquires a partial wake lock that keeps the CPU running for at most 30 minutes, and releases it
 * only if it is still held.
 */
package app.media.util;

import android.content.Context;
import android.os.PowerManager;

import app.log.AppLog;

public class WakeLockUtils {
    /**
     * Each call creates a new lock, so the isHeld check passes and callers must keep the returned
     * lock to release it. The timeout releases it on its own. The result is null when no
     * PowerManager is available.
     */
    public static PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(2 * 15 * 60 * 1000L /*30 minutes*/);
            }
        }
        return wakeLock;
    }

    /**
     * Checking isHeld first avoids the exception that release throws once the timeout has already
     * let the lock go; a null lock is only logged.
     */
    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            AppLog.debugWithTag("WakeLockUtils", "lock's release()");
            wakeLock.release();
        } else {
            AppLog.debugWithTag("WakeLockUtils", "wakeLock not held");
        }
    }
}
