package app.imageloader.cache

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.StrictMode
import app.base2.BaseApp

object CacheUtils {
    /**
     * In a debuggable build, logs disk and network work on the main thread, which would stall
     * scrolling through thumbnails.
     */
    @JvmStatic
    fun prepare() {
        val context = BaseApp.context ?: return
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        }
    }

    /** Only low-RAM devices pause decoding during a fling. */
    @JvmStatic
    fun skipPauseOnFling(): Boolean {
        val manager = BaseApp.context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return manager != null && !manager.isLowRamDevice
    }
}
