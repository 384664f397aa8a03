package app.util

import android.content.ContentResolver
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import app.R
import app.base2.BaseApp as AppContext
import app.log.AppLog.debugWithTag
import app.util2.CrashReporter
import java.io.File
import java.io.IOException

object ContentUtils
{
    @JvmStatic
    fun deleteMedia(uri: Uri?): Boolean
    {
        var result = false

        try
        {
            // Content Uris are removed as resolver rows and file Uris by deleting their path; any
            // other scheme leaves result false.
            if (isContentUri(uri))
            {
                val row = AppContext.context!!.contentResolver.delete(uri!!, null, null)
                debugWithTag("ContentUtils", "deleteMedia() row:$row")
                // A count of 0 means no row matched, for example one already deleted, so result
                // stays false.
                if (row > 0)
                    result = true
            }
            else if (isFileUri(uri) && uri!!.path != null)
            {
                if (File(uri.path!!).delete())
                {
                    debugWithTag("ContentUtils", "deleteMedia() file.delete():true")
                    result = true
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            val context = AppContext.context!!
            // Logs the storage-permission state before reporting, so the crash report carries it
            // next to the exception.
            CrashReporter.logMessage("writePermission:${PermissionUtils.hasStoragePermission(context)}")
            CrashReporter.reportException(e)
        }

        return result
    }

    @JvmStatic
    fun isFileUri(uri: Uri?): Boolean = uri != null && ContentResolver.SCHEME_FILE == uri.scheme

    @JvmStatic
    fun isStickerUri(uri: Uri): Boolean
    {
        // The match is case-sensitive, so "/Stickers" fails while any path merely containing
        // "/stickers", such as "/stickersOld", passes.
        return isFileUri(uri) && uri.path != null && uri.path!!.contains("/stickers", ignoreCase = false)
    }

    @JvmStatic
    fun getContentUri(contentId: Long, isVideo: Boolean): Uri
    {
        // For contentId 42 this yields the video collection Uri with "/42" appended.
        return if (isVideo)
            Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentId.toString())
        else Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentId.toString())
    }

    private fun setMediaPending(uri: Uri?, isPending: Boolean)
    {
        // Does nothing below Q or for a null uri, because the IS_PENDING column exists only from
        // Q.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && uri != null)
        {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.IS_PENDING, if (isPending) 1 else 0)
            val row = AppContext.context!!.contentResolver.update(uri, values, null, null)
            debugWithTag("ContentUtils", "updateMediaUri() row:$row")
        }
    }

    fun createMediaUri(mimeType: String?, extension: String?, setPending: Boolean): Uri?
    {
        val context = AppContext.context!!
        val contentResolver = context.contentResolver
        var mediaUri: Uri? = null
        val rootFolder = context.getString(R.string.root_folder)
        val fileName = TimeGreeting.getTimestampFileName()

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
        {
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
            // DATE_ADDED takes seconds and DATE_TAKEN takes milliseconds, which is why only the
            // first is divided by 1000.
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, if (setPending) 1 else 0)
            // The extension parameter is not used on this branch; only fileName and mimeType go
            // into the row.
            val relPath = Environment.DIRECTORY_DCIM + File.separator + rootFolder
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relPath)
            // Only the exact string "video/mp4" goes to the video collection; any other MIME type,
            // including other video types, is inserted as an image.
            mediaUri = if (mimeType == "video/mp4") contentResolver.insert(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                values
            ) else contentResolver.insert(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values
            )
        }
        else
        {
            val absPath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + File.separator + rootFolder)
            val file = File(absPath)
            if (!file.exists())
                // mkdir creates only the last directory level, and its result is ignored.
                file.mkdir()

            val mediaFile = File(absPath, fileName + extension)
            // No file is created here, and setPending has no effect on this branch.
            mediaUri = Uri.fromFile(mediaFile)
        }

        debugWithTag("ContentUtils", "createMediaUri() mediaUri:$mediaUri")
        return mediaUri
    }

    fun createVideoUri(): Uri? = createMediaUri("video/mp4", ".mp4", true)

    fun getDisplayName(uri: Uri?): String?
    {
        var result: String? = null

        try
        {
            if (uri != null)
            {
                val cursor = AppContext.context!!
                    .contentResolver.query(uri, null, null, null, null)

                if (cursor != null) cursor.use {
                    // The result of moveToFirst is ignored. On an empty cursor or a missing column
                    // (index -1), getString throws, the exception is caught, and null is returned.
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    result = cursor.getString(columnIndex)
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }

        return result
    }

    fun getFileSize(uri: Uri?, outputLog: StringBuilder?): Long
    {
        var result: Long = 0
        val context = AppContext.context!!

        try
        {
            val fileDescriptor = context
                .contentResolver.openFileDescriptor(uri!!, "r")
            // A null uri throws at the !! operator and yields 0. statSize is -1 when the
            // descriptor is not a regular file.
            fileDescriptor.use { if (it != null) result = it.statSize }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            outputLog?.append(e.message)
            CrashReporter.reportException(e)
        }

        return result
    }

    // copies the given media into a newly created public video entry
    @Throws(IOException::class)
    fun insertMedia(mediaUri: Uri): Uri?
    {
        debugWithTag("ContentUtils", "insertMedia:$mediaUri")
        var destUri: Uri? = null
        // On Q and above the row is inserted as pending, so it stays hidden until setMediaPending
        // clears it after the copy.
        destUri = createVideoUri()
        val destContentResolver = AppContext.context!!.contentResolver
        val sourceStream = destContentResolver.openInputStream(mediaUri)
        // If the output stream cannot be opened, the source is closed before rethrowing. On
        // success, copyStream closes both streams.
        val destStream = try { destContentResolver.openOutputStream(destUri!!) }
        catch (e: Exception) { sourceStream?.close(); throw e }
        // If either stream is null, nothing is copied, but the pending flag is still cleared.
        FileUtils2.copyStream(sourceStream, destStream)
        setMediaPending(destUri, false)
        return destUri
    }

    fun isContentUri(uri: Uri?): Boolean = uri != null && ContentResolver.SCHEME_CONTENT == uri.scheme

    fun scanFile(uri: Uri?)
    {
        try
        {
            if (isFileUri(uri))
            {
                val addedFile = uri!!.path
                val context = AppContext.context!!
                debugWithTag("ContentUtils", "scanAddedFile() path:$addedFile")
                // Only file Uris are scanned. The listener just logs the path and the new row Uri.
                MediaScannerConnection.scanFile(
                    context, arrayOf(addedFile), null, MediaScanListener
                )
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // A single stateless instance serves as the callback for every scan.
    private object MediaScanListener : MediaScannerConnection.OnScanCompletedListener
    {
        override fun onScanCompleted(path: String, uri: Uri)
        {
            debugWithTag("ContentUtils", "Finished scanning $path New row: $uri")
        }
    }
}
