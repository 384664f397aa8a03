/*
 * Produces a small preview bitmap for an image or video Uri by trying several sources in order,
 * and returns null when all of them fail. Content Uris use ContentResolver.loadThumbnail on
 * Android 10 and later, or the MediaStore thumbnail APIs on older versions. For videos, a directly
 * decoded frame is the last resort. Other Uris are treated as file paths, using ThumbnailUtils for
 * videos and BitmapIO for images. Failures are printed rather than thrown.
 */
package app.util

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import app.base2.BaseApp
import app.log.AppLog
import java.io.File
import java.io.IOException

/**
 * 缩率图工具类
 */
object ThumbnailLoader {
    private fun loadVideoFrame(context: Context, uri: Uri, timeUs: Long): Bitmap? {
        var retriever: MediaMetadataRetriever? = null
        var bmp: Bitmap? = null
        try {
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, uri)

            // A time of 0 lets the retriever pick a representative frame; otherwise the frame
            // closest to timeUs, in microseconds, is taken.
            if (0L == timeUs) {
                bmp = retriever.getFrameAtTime()
            } else {
                bmp = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
            }
        } catch (e: Exception) {
            AppLog.debugWithTag("ThumbUtils", "uri:" + uri)
            e.printStackTrace()
        } finally {
            // Released in finally so the retriever is freed even when setDataSource or frame
            // extraction throws.
            if (retriever != null) {
                retriever.release()
            }
        }

        return bmp
    }


    /**
     * 获取 Uri的 缩率图
     */
    @JvmStatic
    fun getThumbnail(uri: Uri, video: Boolean): Bitmap? {
        // Requests a 300×300 target; the actual size depends on which source produces the bitmap.
        return createThumbnail(uri, video, 300, 300)
    }

    private fun createThumbnail(uri: Uri, video: Boolean, width: Int, height: Int): Bitmap? {
        var bitmap: Bitmap? = null
        if (ContentUtils.isContentUri(uri)) {
            val context = BaseApp.context!!

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val size = Size(width, height)
                try {
                    bitmap = context.getContentResolver().loadThumbnail(uri, size, null)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                try {
                    // parseId needs the Uri to end in a numeric id; otherwise it throws, and the
                    // catch leaves bitmap null.
                    val id = ContentUris.parseId(uri)
                    if (video) {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null)
                    } else {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Videos only: if neither thumbnail route produced a bitmap, a frame is decoded
            // directly.
            if (null == bitmap && video) {
                bitmap = loadVideoFrame(context, uri, 0)
            }
        } else if (null != uri.getPath()) {
            if (video) {
                val file = File(uri.getPath()!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val size = Size(width, height)
                    try {
                        bitmap = ThumbnailUtils.createVideoThumbnail(file, size, null)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                } else {
                    // This pre-Android-10 path ignores width and height and uses the MINI_KIND
                    // size.
                    bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND)
                }
            } else {
                bitmap = BitmapIO.readBitmap(uri, width, height)
            }
        }

        return bitmap
    }
}
