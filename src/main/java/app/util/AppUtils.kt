/*
 * Static helpers for package info, storage mode checks, a premium flag read from app preferences
 * and centered toasts.
 */
package app.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.widget.Toast
import app.base2.AppPreferences
import java.io.File

object AppUtils {

    @JvmStatic
    fun getPackageInfo(context: Context?): PackageInfo {
        // Throws on a null context.
        val pm: PackageManager = context!!.packageManager
        return try {
            // Flags 0 asks for no extra details; a missing package yields a blank PackageInfo with
            // an empty name instead of an exception.
            pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            val pkgInfo = PackageInfo()
            pkgInfo.packageName = ""
            pkgInfo
        }
    }

    @JvmStatic
    fun isLegacyStorageAccessible(path: String?): Boolean {
        // Below Android 10 this is always true; from Android 10 on it needs a non-null path on
        // storage running in legacy mode.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || path != null && Environment.isExternalStorageLegacy(File(path)))
    }


    @JvmStatic
    fun isPremiumUser(): Boolean {
        // Throws if the preferences singleton is not created yet; a missing key reads as false.
        val prefs: AppPreferences = AppPreferences.instance!!
        return prefs.getBoolean("IS_PREMIUM_USER", false)
    }


    @JvmStatic
    fun showCenteredToast(context: Context?, message: String?) {
        val toast: Toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        // Centers the toast on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
