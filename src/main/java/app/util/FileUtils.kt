/*
 * Groups file and media helpers for the asset folder, cache folders, the external files directory
 * and the media store. Bitmaps are decoded from assets through decodeSampledBitmap and
 * decodeAssetStream, which report failures and return null, while copyAssetToFile streams an asset
 * to disk with copyStream. Cache and external file lookups pick the external location when storage
 * is usable and can delete an existing file first, and clearCache removes cache files older than a
 * day. Output helpers check the target folder, reserve space and hand finished files to
 * ContentUtils. Several helpers read the application context from BaseApp and throw if it is
 * unset.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import app.base2.BaseApp
import app.base2.BaseApp as AppContext
import app.log.AppLog.debugWithTag
import app.log.AppLog.errorWithTag
import app.util2.CrashReporter
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {

    @Throws(java.io.IOException::class)
    private fun copyStream(input: InputStream, output: OutputStream) {
        // Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
        // caller owns both.
        val buffer = ByteArray(1024)
        var bytesRead: Int
        // also stores the count before the comparison; a read of 0 bytes writes nothing and the
        // loop continues.
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
    }


    @JvmStatic
    fun loadBitmapFromUri(selectedImage: Uri?): Bitmap? {
        // Only the URI path is used: its first character is dropped and the rest is read as an
        // asset name, so a path /img/a.png loads asset img/a.png. A null URI or path gives null.
        return if (selectedImage?.path == null) {
            null
        } else decodeSampledBitmap(selectedImage.path!!.substring(1))
    }

    @JvmStatic
    @JvmOverloads
    fun decodeSampledBitmap(
        assetsFilename: String?,
        sample: Int = 1,
        config: Bitmap.Config? = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        // An inSampleSize of 2 decodes every second pixel in each direction, so a 1000x800 asset
        // comes out 500x400; values below 1 act as 1. @JvmOverloads gives Java callers versions
        // without sample and config.
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        options.inPreferredConfig = config

        return decodeAssetStream(assetsFilename, options)
    }

    @JvmStatic
    fun decodeAssetStream(assetsFilename: String?, options: BitmapFactory.Options?): Bitmap? {
        // Throws if the application context is unset; the low-memory flag is read first so the
        // out-of-memory log can include it.
        val context = BaseApp.context!!
        val isLowMemory: Boolean = BaseApp.isLowMemory(context)
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        try {
            // A null name throws here and is caught below like a missing asset.
            inputStream = context.assets.open(assetsFilename!!)
            // decodeStream returns null when the data cannot be decoded, and that null is
            // returned.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReporter.reportException(e)
            errorWithTag("AssetsUtils", "file not found in assets folder")
        } catch (error: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the
            // method then returns null.
            CrashReporter.reportException(error)
            CrashReporter.logMessage("readAssetBitmap() isLowMemory:$isLowMemory  OutOfMemoryError.")
        } finally {
            // The stream is closed whether decoding worked or not; a close error is printed and
            // ignored.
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

    @JvmStatic
    @Throws(IOException::class)
    fun copyAssetToFile(context: Context, assetsPath: String?, path: String?) {
        // Unlike the decoder, errors from opening or copying reach the caller, while the finally
        // block still closes both streams.
        val assetManager: AssetManager = context.assets
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = assetManager.open(assetsPath!!)
            // FileOutputStream creates or truncates the file and throws if the parent folder is
            // missing.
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
                    // Flushes before closing; errors here are printed, not thrown.
                    outputStream.flush()
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    @JvmStatic
    fun allocateSpace(context: Context, logInfo: StringBuilder, uri: Uri?)
    {
        // Acts only on Android 10 and later. Any exception, such as space that cannot be reserved,
        // is appended to logInfo instead of thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try
            {
                val storageManager = context.getSystemService(StorageManager::class.java)
                if (storageManager != null && uri != null && uri.path != null)
                {
                    val volumes = storageManager.storageVolumes

                    for (volume in volumes)
                        // Each storage volume is logged; the list has no other use here.
                        debugWithTag("FileUtils", "$volume")

                    val uuid = storageManager.getUuidForPath(File(uri.path!!))
                    // The UUID names the volume that holds the URI's path, and allocateBytes asks
                    // the system to make 200000000 bytes available there, deleting cached files if
                    // needed.
                    storageManager.allocateBytes(uuid, 200000000L)
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
                logInfo.append(" allocateSpace:").append(e.message)
            }
        }
    }

    /**
     * Deletes top-level plain files whose modification time is more than 86400000 ms, one day,
     * before now; subfolders are neither entered nor removed.
     */
    private fun deleteOldFiles(directory: File?)
    {
        val currentTime = System.currentTimeMillis()

        if (directory != null && directory.exists())
        {
            // listFiles returns null when the folder cannot be listed.
            val files = directory.listFiles()
            if (files != null && files.isNotEmpty())
            {
                for (file in files)
                {
                    if (file.isFile && file.exists())
                    {
                        // lastModified returns 0 when it cannot be read, so such a file counts as
                        // old and is deleted.
                        val lastModified = file.lastModified()
                        // older than one day
                        if (currentTime - lastModified > 86400000)
                            file.delete()
                    }
                }
            }
        }
    }

    fun clearCache()
    {
        // Prunes the external cache when storage is usable, then the internal cache; any
        // exception, including an unset context, is printed and swallowed.
        debugWithTag("FileUtils", "clearCache()")
        CrashReporter.logMessage("clearCache()")
        try
        {
            val context = AppContext.context!!
            if (isStorageAvailable())
            {
                deleteOldFiles(context.externalCacheDir)
            }

            deleteOldFiles(context.cacheDir)

        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun getCacheFileKeep(fileName: String?): File?
    {
        // Keeps an existing file, so earlier content survives.
        return getCacheFile(fileName, false)
    }

    @JvmStatic
    fun getCacheFile(
        fileName: String?,
        newCopy: Boolean = true
    ): File?
    {
        // Uses the external cache when storage is usable, else the internal cache. With newCopy
        // true, the default, an existing file is deleted first. Returns null if fileName is null
        // or the chosen root is unavailable.
        val context = AppContext.context!!
        val root: File? =
            if (isStorageAvailable())
                context.externalCacheDir
            else
                context.cacheDir

        var file: File? = null
        if (root != null && fileName != null)
        {
            root.mkdirs()
            file = File(root, fileName)
            if (file.exists() && newCopy)
                file.delete()
        }

        if (file != null)
        {
            // Creates the file's own parent too, which matters when fileName has subfolders such
            // as thumbs/a.png; the file itself is not created.
            val filePath = file.parentFile
            filePath?.mkdirs()
        }

        return file
    }

    @JvmStatic
    fun getExternalFile(
        rootDir: String,
        fileName: String,
        newCopy: Boolean
    ): File
    {
        val context = AppContext.context!!
        // getExternalFilesDir returns null when shared storage is unavailable; File(null, name)
        // then gives a relative path of just fileName.
        val root: File? = context.getExternalFilesDir(rootDir)
        val file = File(root, fileName)
        // With newCopy the old file is removed; the parent folders are then created, but not the
        // file.
        if (file.exists() && newCopy)
            file.delete()

        val filePath = file.parentFile
        filePath?.mkdirs()

        return file
    }

    @JvmStatic
    fun getMovieUri(videoFileName: String): Uri?
    {
        val uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            val rootFolder = Environment.DIRECTORY_MOVIES
            val file = getExternalFile(rootFolder, "$videoFileName.mp4", true)
            uri = Uri.fromFile(file)
        }
        else
        {
            uri = ContentUtils.createVideoUri()
        }

        return uri
    }

    @JvmStatic
    val availableSpace: Long
        get()
        {
            // Reports free bytes on the volume of the app's external Movies folder, or of the
            // system root when external storage is unusable; gives 0 when that folder is null or
            // StatFs fails.
            var result: Long = 0
            val context = AppContext.context!!

            try
            {
                var stats: StatFs? = null
                if (isStorageAvailable())
                {
                    val exPath = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                    if (exPath != null)
                        stats = StatFs(exPath.path)
                }
                else
                    stats = StatFs(Environment.getRootDirectory().path)

                if (stats != null)
                {
                    result = stats.availableBytes
                }
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }

            return result
        }

    @JvmStatic
    fun getFormattedSize(uriText: Uri?): String
    {
        // Converts the URI with PathUtils first, then asks ContentUtils for the size of content
        // URIs or uses the file length for file URIs; any other scheme, or a missing file, formats
        // 0.
        val uri = PathUtils.convertToFileUri(uriText)
        var oSize: Long = 0
        if (ContentUtils.isContentUri(uri))
            oSize = ContentUtils.getFileSize(uri, null)
        else if (ContentUtils.isFileUri(uri) && uri!!.path != null)
            oSize = File(uri.path!!).length()

        val size: String = FormatUtils.formatFileSize(oSize)
        return size
    }

    private fun isStorageAvailable(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
                || !Environment.isExternalStorageRemovable()

    // deletes an existing file at the uri and reports whether its parent folder can be written to
    @JvmStatic
    fun isParentWritable(uri: Uri?, outputLog: StringBuilder): Boolean
    {
        var result = false

        if (uri != null)
        {
            // Content URIs count as writable without any check; null and other schemes give false.
            if (ContentUtils.isContentUri(uri))
                result = true
            else if (ContentUtils.isFileUri(uri) && uri.path != null)
            {
                val file = File(uri.path!!)
                if (file.exists())
                {
                    // A file already at the path is deleted before the check, and the outcome is
                    // logged.
                    val isFileDeleted = file.delete()
                    outputLog.append(" isFileDeleted:").append(isFileDeleted)
                }

                if (file.parentFile != null)
                {
                    val parentExists = file.parentFile!!.exists()
                    val parentCanWrite = file.parentFile!!.canWrite()
                    // True only if the parent exists and is writable; otherwise both flags are
                    // appended to outputLog.
                    result = parentExists && parentCanWrite == true
                    if (!result)
                        outputLog.append(" parentExists:").append(parentExists)
                            .append(" parentCanWrite:").append(parentCanWrite)
                }
            }
        }

        return result
    }

    @JvmStatic
    fun readFile(file: File?): String?
    {
        if (file != null)
        {
            val text = StringBuilder()
            try
            {
                // FileReader throws if the file is missing, and that is caught below; use closes
                // the reader on every path.
                val reader = BufferedReader(FileReader(file))
                reader.use {
                    var line: String?
                    while (it.readLine().also { la -> line = la } != null)
                    {
                        // A newline follows every line, so a file without a final newline gains
                        // one; a null file or an IO error gives null.
                        text.append(line)
                        text.append('\n')
                    }
                }
                return text.toString()
            }
            catch (e: IOException)
            {
                e.printStackTrace()
            }
        }
        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun publishOutputUri(uri: Uri, outputLog: StringBuilder): Uri?
    {
        var publicUri: Uri? = uri
        // From Android 10 the file size is logged for file URIs and the media store URI from
        // insertMedia is returned; earlier versions scan the given URI and return it unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
        {
            if (ContentUtils.isFileUri(uri) && uri.path != null)
            {
                val file = File(uri.path!!)
                outputLog.append(" oSize:").append(file.length())
            }

            // copies the file to a public directory
            publicUri = ContentUtils.insertMedia(uri)
        }
        else
        {
            debugWithTag("FileUtils", "broadCast() pOutputUri:$publicUri")
            ContentUtils.scanFile(publicUri)
        }

        return publicUri
    }

    @JvmStatic
    fun writeFile(file: File?, text: String?)
    {
        // Replaces the file's content with text; a null file or text writes nothing, and IO errors
        // reach the caller while use still closes the writer.
        if (file != null && text != null)
        {
            val writer = BufferedWriter(FileWriter(file))
            writer.use {
                it.write(text)
                it.flush()
            }
        }
    }

    // returns the first uri of the intent's clip data, or null
    fun getFirstClipUri(intent: Intent): Uri?
    {
        var uris: Array<Uri?>? = null
        val clipData = intent.clipData

        // Collects every clip item's URI and returns the first, which is null when that item holds
        // text instead of a URI; no clip data or no items also give null.
        if (clipData != null && clipData.itemCount > 0)
        {
            uris = arrayOfNulls(clipData.itemCount)
            for (i in 0 until clipData.itemCount)
            {
                val item = clipData.getItemAt(i)
                uris[i] = item.uri
            }
        }

        if (uris != null)
        {
            if (uris.isNotEmpty())
                return uris[0]
        }

        return null
    }
}
