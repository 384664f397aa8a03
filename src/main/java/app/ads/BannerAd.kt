/*
 * When given a context, logs construction and logs again if the container is null or the user is
 * premium. It builds no view, and destroy does nothing.
 */
package app.ads

import android.content.Context
import android.view.ViewGroup
import app.donate.PremiumUtils
import app.util2.DebugLog

class BannerAd constructor(context: Context?, adContainer: ViewGroup?) {

    init {
        // Without a context, nothing is checked or logged.
        if (context != null) {
            DebugLog.instance.log(TAG, "MyBannerAd()")
            val premium = PremiumUtils.isPremiumUser(context)
            if (adContainer == null || premium) {
                DebugLog.instance.log(TAG, "MyBannerAd adv container is NULL")
            }
        }
    }

    fun destroy() {
    }

    companion object {
        private val TAG: String = "MyBannerAd"

    }
}
