/*
 * Loads images from a URI into bitmaps that are downsampled to a target pixel area and turned
 * upright by their EXIF orientation, and writes bitmaps out as JPEG or PNG. readBitmap first calls
 * getImageSize, which runs decodeUri in bounds-only mode, and then decodes for real with a
 * power-of-two sample size. decodeUri sends each request either to a direct file decode or to a
 * content-resolver descriptor decode. Both routes read the EXIF angle and pass the result through
 * BitmapProcessor.rotate.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import androidx.exifinterface.media.ExifInterface
import app.base2.BaseApp
import app.log.AppLog
import app.util2.CrashReporter
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object BitmapIO {

    @JvmStatic
    fun createErrorBitmap(): Bitmap {
        val width = 512
        val height = 512
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(Color.WHITE)
        canvas.drawPaint(paint)
        paint.setTextSize(20f)
        paint.setColor(Color.RED)
        val x = 10f
        var y = 30f
        canvas.drawText("Error to load", x, y, paint)
        y += 40f
        canvas.drawText("Please choose another photo.", x, y, paint)
        val glError = GLES20.glGetError()
        if (glError != GLES20.GL_NO_ERROR) {
            AppLog.errorWithTag(TAG, " OpenGLUtils.createErrorBitmap() $glError")
            CrashReporter.logMessage("OpenGLUtils.createErrorBitmap() glError:$glError")
        }
        return bitmap
    }

    /**
     * Mirrored orientations, a missing tag, a null descriptor and an IOException all give 0, so
     * the image stays as stored.
     */
    private fun getExifRotation(fd: FileDescriptor?): Int {
        var angle = 0
        if (fd != null) {
            try {
                val exif = ExifInterface(fd)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                angle = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        90
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        180
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        270
                    }
                    else -> {
                        0
                    }
                }
            } catch (e: IOException) {
                AppLog.debugWithTag(TAG, e.message)
            }
        }
        return angle
    }

    /**
     * Halves both sides until the pixel area fits within disWidth times disHeight. For example, a
     * 4000 by 3000 image on a 1080 by 1920 display starts at 12,000,000 pixels against a limit of
     * 2,073,600. It halves to 2000 by 1500, which is still too large, then to 1000 by 750, which
     * fits, so inSampleSize is 4. Rotation does not change the area, so the unrotated size is
     * enough here.
     */
    @JvmStatic
    fun readBitmap(imageUri: Uri, disWidth: Int, disHeight: Int): Bitmap? {
        AppLog.debugWithTag(TAG, "readBitmap() disWidth:$disWidth disHeight:$disHeight")
        val size = getImageSize(imageUri)
        var iW = size.x
        var iH = size.y
        AppLog.debugWithTag(TAG, " iW:$iH iH:$iW")
        var ratio = 1
        while (iW * iH > disWidth * disHeight) {
            iW /= 2
            iH /= 2
            ratio *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = ratio
        return decodeUri(imageUri, options)
    }

    /**
     * A direct file decode is used only when a path is known and legacy storage access allows it.
     * The debug block is skipped for bounds-only calls.
     */
    private fun decodeUri(uri: Uri, options: BitmapFactory.Options): Bitmap? {
        val filePath = if (ContentUtils.isFileUri(uri) == true) uri.path else PathUtils.resolveFilePath(uri)
        val isLegacy = AppUtils.isLegacyStorageAccessible(filePath)
        if (!options.inJustDecodeBounds) {
            AppLog.debugWithTag(TAG, "------------------------------")
            AppLog.debugWithTag(TAG, "isLegacy:$isLegacy")
            AppLog.debugWithTag(TAG, "url:$uri")
            AppLog.debugWithTag(TAG, "path:$filePath")
        }
        var bitmap: Bitmap? = null
        if (filePath != null && isLegacy) {
            bitmap = decodeFileWithRotation(filePath, options)
        }
        else {
            // filePath is null or isLegacy is false
            bitmap = decodeFromResolver(uri, options)
        }
        AppLog.debugWithTag(TAG, "------------------------------")
        return bitmap
    }

    /**
     * EXIF is read through a second, separate stream. An IOException there leaves the angle at 0,
     * and the bitmap comes back unrotated.
     */
    private fun decodeFileWithRotation(filePath: String, options: BitmapFactory.Options): Bitmap? {
        val bitmap = BitmapFactory.decodeFile(filePath, options)
        var angle = 0
        try {
            FileInputStream(File(filePath)).use { fileInputStream -> angle = getExifRotation(fileInputStream.getFD()) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return BitmapProcessor.rotate(bitmap, angle)
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without allocating
     * pixels, and the null result is ignored. The size is as stored, before any EXIF rotation.
     */
    @JvmStatic
    fun getImageSize(imageUri: Uri): Point {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        decodeUri(imageUri, options)
        return Point(options.outWidth, options.outHeight)
    }

    /**
     * use closes the descriptor even when decoding throws. An exception is only printed, so the
     * method returns null or whatever bitmap was decoded before the failure.
     */
    private fun decodeFromResolver(uri: Uri, options: BitmapFactory.Options): Bitmap? {
        AppLog.debugWithTag(TAG, "readBitmap() uri:" + uri)
        AppLog.debugWithTag(TAG, "readBitmap() options:" + options.inSampleSize.toString() + " " + options.inJustDecodeBounds)
        val context = BaseApp.context!!
        var bitmap: Bitmap? = null
        var angle = 0
        try {
            context.contentResolver.openFileDescriptor(uri, "r").use { parcelFileDescriptor ->
                if (parcelFileDescriptor != null) {
                    val fileDescriptor = parcelFileDescriptor.fileDescriptor
                    AppLog.debugWithTag(TAG, "decodeFileDescriptor() " + fileDescriptor!!.valid())
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
                    AppLog.debugWithTag(TAG, "getImageOrientation() " + fileDescriptor.valid())
                    angle = getExifRotation(fileDescriptor)
                    AppLog.debugWithTag(TAG, "angle:$angle")
                } else {
                    bitmap = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (options.inJustDecodeBounds) {
            AppLog.debugWithTag(TAG, "------------------------------")
        } else {
            AppLog.debugWithTag(TAG, "-------------------------------------------------------------------------")
        }
        return BitmapProcessor.rotate(bitmap, angle)
    }

    /**
     * Returns the new media URI, or null when no entry was created or compression reports failure.
     * Once the stream opens, the bitmap is recycled whether or not compression succeeded. The
     * media scan runs only before Android Q, and an IOException propagates to the caller.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveBitmap(bitmap: Bitmap): Uri? {
        val context = BaseApp.context!!
        var outUri: Uri? = null
        val mimeType = "image/jpeg"
        val extension = ".jpg"
        val savedMediaUri = ContentUtils.createMediaUri(mimeType, extension, false)
        if (savedMediaUri != null) {
            outUri = savedMediaUri
            val out: OutputStream? = context.contentResolver.openOutputStream(savedMediaUri)
            if (out != null) {
                val success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()
                bitmap.recycle()
                if (success) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        ContentUtils.scanFile(savedMediaUri)
                    }
                } else {
                    outUri = null
                }
            }
        }
        return outUri
    }

    /**
     * A path ending in .png (case-sensitive) is written as PNG, and any other path as JPEG at
     * quality 100. The bitmap is recycled afterwards.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeBitmap(bitmap: Bitmap?, outputPath: String) {
        AppLog.debugWithTag(TAG, "writeBitmap() $outputPath")
        if (bitmap == null || bitmap.isRecycled()) {
            return
        }
        val file = File(outputPath)
        val outputStream: OutputStream = FileOutputStream(file)
        if (outputPath.endsWith(".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        }
        else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        outputStream.flush()
        outputStream.close()
        bitmap.recycle()
    }

    private const val TAG = "BitmapIO"
}
