/*
 * Event-tracking entry point whose only method ignores all its arguments and records nothing.
 */
package app.util2

import android.content.Context
import android.os.Bundle

object EventTracker {
    @JvmStatic
    fun trackEvent(context: Context?, eventName: String?, bundle: Bundle?) {
    }
}
