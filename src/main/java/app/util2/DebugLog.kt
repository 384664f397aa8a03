/*
 * Writes non-null messages to Logcat at debug level, with the tag prefixed by "MyLog:".
 */
package app.util2

import android.util.Log

object DebugLog {
    val instance: DebugLog get() = this

    fun log(tag: String, message: String?) {
        if (null != message) {
            Log.d("MyLog:" + tag, message)
        }
    }
}
