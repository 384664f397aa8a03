package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.util.BitmapProcessor
import app.util.ContentUtils
import app.util.ThumbnailLoader

/**
 * Picker thumbnails from MediaStore ids. loadImage's params are (0, image id, orientation) for a
 * photo or (1, video id) for a video; photos are decoded at about thumbSize pixels with the bitmap
 * config of options, videos give their ThumbnailLoader thumbnail.
 */
class CacheImageLoader(context: Context, private val thumbSize: Int, private val options: BitmapFactory.Options) :
    ImageLoader(context) {

    override fun decode(params: Array<out Any>): Bitmap? {
        val id = (params[1] as Number).toLong()
        if (params[0] == 1) {
            return ThumbnailLoader.getThumbnail(ContentUtils.getContentUri(id, true), true)
        }
        val orientation = if (params.size > 2) (params[2] as Number).toInt() else 0
        return BitmapProcessor.rotate(decodeSampled(ContentUtils.getContentUri(id, false)), orientation)
    }

    /** Halves the sample size while both sides stay at least thumbSize. */
    private fun decodeSampled(uri: Uri): Bitmap? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        (resolver.openInputStream(uri) ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= thumbSize && bounds.outHeight / (sample * 2) >= thumbSize) {
            sample *= 2
        }
        val decode = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = options.inPreferredConfig
        }
        return resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, decode) }
    }
}
