package app.imageloader.cache

import android.app.ActivityManager
import android.content.Context

object ImageCacheParams {
    /**
     * What an ImageLoader's cache may hold: a share of the app's memory class. The cache keeps
     * bitmaps in memory only; diskCacheEnabled is kept for callers that switch it off.
     */
    class Builder(context: Context, val name: String) {
        private val memoryClassMb =
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass
        private var memCacheSizePercent = 0.1f
        var diskCacheEnabled = false

        fun setMemCacheSizePercent(percent: Float) {
            memCacheSizePercent = percent
        }

        val memCacheSizeKb: Int
            get() = (memoryClassMb * 1024 * memCacheSizePercent).toInt()
    }
}
