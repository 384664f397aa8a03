// Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad.
package app.ads

import android.app.Activity
import app.util2.DebugLog

object AdManager {
    fun loadAd(activity: Activity) {
        DebugLog.instance.log("AdManager", "loadAd(): no ad service")
    }

    fun destroyAd() {
    }
}
