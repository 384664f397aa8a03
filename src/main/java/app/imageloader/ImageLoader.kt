package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.imageloader.cache.ImageCacheParams
import app.log.AppLog
import app.util.BitmapIO
import app.util.BitmapProcessor
import app.util.FileUtils
import app.util.ThumbnailLoader
import java.util.WeakHashMap
import java.util.concurrent.Executors

/**
 * Sets bitmaps on ImageViews. A memory cache hit shows at once; anything else is decoded on a
 * worker thread while the placeholder shows, and lands only if the view still wants that key.
 * The static helpers share one loader for single Uri, thumbnail and asset images.
 */
open class ImageLoader protected constructor(context: Context) {
    protected val context: Context = context.applicationContext
    private var memoryCache: LruCache<String, Bitmap>? = null
    private val requests = WeakHashMap<ImageView, String>()
    private var loadingImage: Drawable? = null
    private val pauseLock = Object()
    private var pauseWork = false
    @Volatile
    private var exitTasksEarly = false

    private fun createMemoryCache(sizeKb: Int) {
        memoryCache = object : LruCache<String, Bitmap>(sizeKb) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
        }
    }

    /**
     * The cache lives as long as this loader and holds memory only (the params' disk flag is off
     * for every caller), so flushCache has nothing to write.
     */
    fun initialize(fragmentManager: FragmentManager, params: ImageCacheParams.Builder) {
        createMemoryCache(params.memCacheSizeKb)
    }

    fun setLoadingImage(resId: Int) {
        loadingImage = ContextCompat.getDrawable(context, resId)
    }

    /** Decodes the bitmap that loadImage's params name; runs on a worker thread. */
    protected open fun decode(params: Array<out Any>): Bitmap? = null

    fun loadImage(key: String, params: Array<out Any>, imageView: ImageView) {
        show(key, imageView, loadingImage) { decode(params) }
    }

    private fun show(key: String, imageView: ImageView?, placeholder: Drawable?, decoder: () -> Bitmap?) {
        if (imageView == null) return
        requests[imageView] = key
        val cached = memoryCache?.get(key)
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }
        imageView.setImageDrawable(placeholder)
        WORKERS.execute {
            synchronized(pauseLock) {
                while (pauseWork && !exitTasksEarly) pauseLock.wait()
            }
            val bitmap = if (exitTasksEarly) null else try {
                decoder()
            } catch (e: Exception) {
                AppLog.errorWithTag(TAG, "decode $key: $e")
                null
            }
            if (bitmap != null) {
                memoryCache?.put(key, bitmap)
                MAIN.post { if (requests[imageView] == key) imageView.setImageBitmap(bitmap) }
            }
        }
    }

    /** While paused (a fling), queued decodes wait. */
    fun setPauseWork(pause: Boolean) {
        synchronized(pauseLock) {
            pauseWork = pause
            pauseLock.notifyAll()
        }
    }

    /** While set (the screen is paused), queued decodes are dropped. */
    fun setExitTasksEarly(exit: Boolean) {
        synchronized(pauseLock) {
            exitTasksEarly = exit
            pauseLock.notifyAll()
        }
    }

    fun flushCache() {}

    fun close() {
        setExitTasksEarly(true)
        memoryCache?.evictAll()
        requests.clear()
    }

    companion object {
        private const val TAG = "ImageLoader"
        private val WORKERS = Executors.newFixedThreadPool(3) { r -> Thread(r, TAG).apply { isDaemon = true } }
        private val MAIN = Handler(Looper.getMainLooper())
        private var shared: ImageLoader? = null

        private fun shared(context: Context): ImageLoader = shared ?: ImageLoader(context).also {
            it.createMemoryCache((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())
            shared = it
        }

        private fun placeholder(context: Context, bitmap: Bitmap?): Drawable? =
            bitmap?.let { BitmapDrawable(context.resources, it) }

        /** Decodes the image at about width x height (EXIF turned upright), then turns it by rotation degrees. */
        @JvmStatic
        fun load(context: Context?, uri: Uri?, imageView: ImageView?, placeholder: Bitmap?, width: Int, height: Int, rotation: Int) {
            if (context == null || uri == null) return
            shared(context).show("$uri@${width}x$height/$rotation", imageView, placeholder(context, placeholder)) {
                BitmapProcessor.rotate(BitmapIO.readBitmap(uri, width, height), rotation)
            }
        }

        @JvmStatic
        fun loadThumbnail(context: Context?, uri: Uri?, imageView: ImageView?, placeholder: Bitmap?, isVideo: Boolean) {
            if (context == null || uri == null) return
            shared(context).show("thumb:$uri", imageView, placeholder(context, placeholder)) {
                ThumbnailLoader.getThumbnail(uri, isVideo)
            }
        }

        /** An image from the app's assets, decoded at 1/sampleSize. */
        @JvmStatic
        fun loadAsset(context: Context?, path: String, imageView: ImageView?, placeholder: Bitmap?, sampleSize: Int) {
            if (context == null) return
            shared(context).show("asset:$path/$sampleSize", imageView, placeholder(context, placeholder)) {
                FileUtils.decodeSampledBitmap(path, sampleSize)
            }
        }
    }
}
