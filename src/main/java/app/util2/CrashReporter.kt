/*
 * Forwards caught exceptions and SDK setup to the Bugly crash-reporting library, while logMessage
 * accepts messages but discards them.
 */
package app.util2

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport

object CrashReporter {
    @JvmStatic
    fun logMessage(message: String?) {
    }

    @JvmStatic
    fun reportException(e: Throwable?) {
        // Null throwables are dropped instead of being passed to Bugly.
        if (null != e) {
            CrashReport.postCatchedException(e)
        }
    }

    @JvmStatic
    fun init(context: Context?) {
        CrashReport.initCrashReport(context)
    }
}
