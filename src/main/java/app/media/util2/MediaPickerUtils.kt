/*
 * Turns a picked media uri into one the app can read later. Uris judged accessible are returned
 * unchanged, and any other uri is copied into a cache file whose file uri is returned instead.
 * Accessibility is decided by the scheme and, for content uris, by the authority.
 */
package app.media.util2

import android.content.ContentResolver
import android.net.Uri
import app.log.AppLog
import app.util.FileUtils
import app.util.FileUtils2

object MediaPickerUtils {

    //选取图片后需要缓存，否则无法获取
    fun toCachedUri(uri: Uri?, mediaType: Int): Uri? {
        var picUri = uri
        if (uri != null) {
            AppLog.debugWithTag(TAG, uri.toString())
            // Media type 0 is treated as an image and any other value as video. The type only
            // chooses the cache file's extension.
            val suffix = if (mediaType == 0) {
                ".jpg"
            } else {
                ".mp4"
            }
            if (!isAccessible(uri)) {
                // The file name comes from the uri string's hash, so the same uri always maps to
                // the same file name. The !! throws if no cache file is returned.
                val cacheFile = FileUtils.getCacheFile(
                    uri.toString().hashCode().toString() + suffix
                )!!
                AppLog.debugWithTag(TAG, "cacheFile:" + cacheFile.absolutePath)
                FileUtils2.copyUriToFile(uri, cacheFile)
                picUri = Uri.fromFile(cacheFile)
            }
        }
        return picUri
    }

    fun isAccessible(pathUri: Uri?): Boolean {
        AppLog.debugWithTag(TAG, "pathUri:" + pathUri)
        var accessible = false
        if (pathUri != null) {
            // File uris pass; content uris pass only for the listed authorities. Any other scheme,
            // or a null uri, is inaccessible.
            accessible = ContentResolver.SCHEME_FILE == pathUri.scheme
            if (!accessible && ContentResolver.SCHEME_CONTENT == pathUri.scheme) {
                val authority = pathUri.authority
                AppLog.debugWithTag(TAG, "authority:" + authority)
                if (authority != null && (authority == ContentResolver.SCHEME_CONTENT || authority.contains(
                        "com.android.providers"
                    ) || authority.contains("com.android.externalstorage.documents") || authority == "com.dropbox.android.FileCache")
                ) {
                    accessible = true
                }
            }
        }
        AppLog.debugWithTag(TAG, "isAccessible:" + accessible)
        return accessible
    }

    private const val TAG = "MediaPickerUtils"

}
