/*
 * Writes debug and error messages to Logcat under tags prefixed with MyLog:, dropping null
 * messages.
 */
package app.log

import android.util.Log

object AppLog {

    @JvmStatic
    fun debug(message: String?) {
        // The tag becomes MyLog:MyLog.
        debugWithTag("MyLog", message)
    }

    @JvmStatic
    fun debugWithTag(tag: String, message: String?) {
        message?.let { Log.d("MyLog:$tag", it) }
    }

    @JvmStatic
    fun errorWithTag(tag: String, message: String?) {
        message?.let { Log.e("MyLog:$tag", it) }
    }
}
