/*
 * Turns content Uris into file-system paths and, where possible, into file Uris. resolveFilePath
 * is the entry point: it takes the application context from BaseApp and delegates to
 * resolveDocumentPath. That method picks a strategy from the Uri's provider authority and uses
 * queryDataColumn to read the MediaStore data column when the path is not in the document id. Any
 * exception along the way becomes a null result, and convertToFileUri then returns its input
 * unchanged.
 */
package app.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.base2.BaseApp
import app.log.AppLog
import java.io.File

public object PathUtils {

    @JvmStatic
    public fun convertToFileUri(uri: Uri?): Uri? {
        // Convert "content://.." to "file://.."
        AppLog.debugWithTag("PathUtils", "convertToFileUri $uri")
        // The input is returned as is when it is not a content Uri, when no path resolves, or when
        // AppUtils reports the path as not reachable through legacy storage access.
        var retUri = uri
        if (ContentUtils.isContentUri(retUri)) {
            val filePath = resolveFilePath(retUri)
            if (filePath != null && AppUtils.isLegacyStorageAccessible(filePath)) {
                val file = File(filePath)
                retUri = Uri.fromFile(file)
            }
        }
        AppLog.debugWithTag("PathUtils", "retUri $retUri")
        return retUri
    }

    private fun queryDataColumn(context: Context, uri: Uri?, selection: String?,
                                selectionArgs: Array<String>?): String? {
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        val resolver: ContentResolver = context.contentResolver
        // Reads only the first row; a null cursor or an empty result gives null. A null uri throws
        // here, and resolveFilePath turns that into null.
        resolver.query(uri!!, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        }
        return null
    }

    @JvmStatic
    public fun resolveFilePath(uri: Uri?): String? {
        val context = BaseApp.context!!
        // Every exception from the decoding, such as a document id without a colon or a
        // non-numeric download id, ends here and yields null.
        try {
            return resolveDocumentPath(context, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun resolveDocumentPath(context: Context, uri: Uri?): String? {
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        // Document Uris are decoded by their provider; anything else falls through to the scheme
        // checks below.
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids take the form "<volume>:<relative path>". For "primary:DCIM/a.jpg"
                // the result is the external storage directory plus "/DCIM/a.jpg". Other volumes
                // are not mapped and give null.
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]

                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // The document id is parsed as a numeric row id and appended to the public
                // downloads content Uri, whose data column holds the path.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLong()
                )
                return queryDataColumn(context, contentUri, null, null)

            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]

                // Only image, video and audio types map to a collection. Any other type leaves
                // contentUri null, which makes queryDataColumn throw, so the caller returns null.
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                // The part after the colon is the row id, matched against _id in the chosen
                // collection.
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return queryDataColumn(context, contentUri, selection, selectionArgs)
            }
        } // MediaStore (and general)
        else {
            // For non-document Uris, the photos provider authority returns its last path segment
            // as the path and other content Uris are queried directly. File Uris yield their path,
            // and any other scheme gives null.
            if ("content".equals(uri!!.scheme, ignoreCase = true)) {
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment
                else queryDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        }
        return null
    }

    private fun isDownloadsDocument(uri: Uri?): Boolean {
        return "com.android.providers.downloads.documents" == uri!!.authority
    }

    private fun isExternalStorageDocument(uri: Uri?): Boolean {
        return "com.android.externalstorage.documents" == uri!!.authority
    }

    private fun isGooglePhotosUri(uri: Uri?): Boolean {
        return "com.google.android.apps.photos.content" == uri!!.authority
    }

    private fun isMediaDocument(uri: Uri?): Boolean {
        return "com.android.providers.media.documents" == uri!!.authority
    }

}
