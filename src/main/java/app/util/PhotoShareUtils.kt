/*
 * Shares an image through the system chooser. File Uris are first turned into FileProvider content
 * Uris. The provider authority is the app package name plus a suffix that depends on whether the
 * file lives under the app's internal images directory. The calling activity must implement
 * Callback: it gets onConfirm before sharing starts and onCancel if starting the chooser fails.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import app.base2.Strings
import app.callback.Callback
import app.util2.CrashReporter
import java.io.File

public object PhotoShareUtils {

  private fun getPhotoUri(activity: Activity, photoFile: File?): Uri {
    val pInfo = AppUtils.getPackageInfo(activity)
    val path = photoFile!!.path
    val fileProviderXmlSuffix = getFileProviderSuffix(activity, path)
    return FileProvider.getUriForFile(
      activity, pInfo.packageName + fileProviderXmlSuffix,
      photoFile
    )
  }

  /**
   * The check is a substring match on the path. A file under filesDir plus the images directory
   * name yields ".files_provider". Any other path, or a missing images directory, yields
   * ".external_provider".
   */
  private fun getFileProviderSuffix(context: Context,
                                    fileUri: String): String {
    val filesImageDir = File(
      context.filesDir,
      context.getString(Strings.imagesDirName)
    )
    return if (filesImageDir.exists() && fileUri.contains(filesImageDir.path))
      ".files_provider"
else
      ".external_provider"
  }

  // photoUri file://path/to/file.png
  @JvmStatic
  public fun sharePhoto(activity: Activity, photoUri: Uri, mimeType: String?) {
    // The cast throws ClassCastException if the activity does not implement Callback, before
    // anything is shared.
    val callback: Callback = activity as Callback
    callback.onConfirm()
    var finalUri = photoUri
    // Content Uris are shared as given; only file Uris are converted through FileProvider.
    if (ContentUtils.isFileUri(photoUri)) {
      finalUri = getPhotoUri(activity, File(photoUri.path!!))
    }
    try {
      //share the image
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = mimeType
      shareIntent.putExtra(Intent.EXTRA_STREAM, finalUri)
      activity.startActivity(
        Intent.createChooser(
          shareIntent,
          "Share Photo"
        )
      )
    } catch (e: Exception) {
      e.printStackTrace()
      CrashReporter.reportException(e)
      callback.onCancel()
      AppUtils.showCenteredToast(activity, "Error to share the photo.")
    }
  }

}
