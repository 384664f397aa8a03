package app.util

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.base2.BaseApp
import app.log.AppLog.errorWithTag
import app.util2.CrashReporter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {

    @Throws(java.io.IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here.
        val buffer = ByteArray(1024)
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
    }


    @JvmStatic
    fun loadBitmapFromUri(selectedImage: Uri?): Bitmap? {
        // The Uri path becomes an asset name after dropping its first character, e.g. "/img/a.png"
        // becomes "img/a.png".
        return if (selectedImage?.path == null) {
            null
        } else decodeSampledBitmap(selectedImage.path!!.substring(1))
    }

    /**
     * sample is inSampleSize: 2 decodes at half width and half height, so a quarter of the pixels.
     */
    @JvmStatic
    @JvmOverloads
    fun decodeSampledBitmap(
        assetsFilename: String?,
        sample: Int = 1,
        config: Bitmap.Config? = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        options.inPreferredConfig = config

        return decodeAssetStream(assetsFilename, options)
    }

    /**
     * Returns null on any failure, including a missing asset or running out of memory. Errors are
     * reported, not thrown.
     */
    @JvmStatic
    fun decodeAssetStream(assetsFilename: String?, options: BitmapFactory.Options?): Bitmap? {
        val context = BaseApp.context!!
        // Read before decoding so the out-of-memory report can include it.
        val isLowMemory: Boolean = BaseApp.isLowMemory(context)
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            inputStream = context.assets.open(assetsFilename!!)
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReporter.reportException(e)
            errorWithTag("AssetsUtils", "file not found in assets folder")
        } catch (error: OutOfMemoryError) {
            CrashReporter.reportException(error)
            CrashReporter.logMessage("readAssetBitmap() isLowMemory:$isLowMemory  OutOfMemoryError.")
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        return bitmap
    }

    /**
     * Open and copy failures propagate as IOException, but close failures are only printed. An
     * existing file at path is overwritten.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetToFile(context: Context, assetsPath: String?, path: String?) {
        val assetManager: AssetManager = context.assets
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = assetManager.open(assetsPath!!)
            outputStream = FileOutputStream(File(path!!))
            copyStream(inputStream, outputStream)
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (outputStream != null) {
                try {
                    // Flushed before closing so buffered bytes reach the file.
                    outputStream.flush()
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
