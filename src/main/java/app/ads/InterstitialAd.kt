/*
 * Keeps at most one interstitial instance, and only non-premium users cause one to be created.
 * getOrCreate builds it under a class-level lock. release logs destruction and clears the
 * reference. showIfReady logs a show only when the current instance's loaded flag is set.
 * Construction runs the load step, which only logs and calls an empty hook.
 */
package app.ads

import android.app.Activity
import app.donate.PremiumUtils
import app.util2.DebugLog

class InterstitialAd private constructor() {

    private var loaded = false

    init {
        loadInterstitialAd()
    }

    private fun destroyInterstitialAd() {
        DebugLog.instance.log(TAG, "destroyInterstitialAd")
    }

    private fun loadInterstitialAd() {
        DebugLog.instance.log(TAG, "loadInterstitialAd")
        afterLoad()
    }

    private fun showInterstitialAd() {
        DebugLog.instance.log(TAG, "showInterstitialAd")
    }

    private fun afterLoad() {
    }

    companion object {
        private val TAG: String = "MyInterstitialAd"
        private var instance: InterstitialAd? = null
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * For a premium user, no instance is created, but an instance made earlier is still
         * returned. Checking for null inside the lock keeps two concurrent callers from each
         * building one.
         */
        fun getOrCreate(activity: Activity): InterstitialAd? {
            if (!PremiumUtils.isPremiumUser(activity)) {
                synchronized(
                    InterstitialAd::class.java
                ) {
                    if (instance == null) {
                        instance = InterstitialAd()
                    }
                }
            }
            return instance
        }

        fun release() {
            //释放广告资源
            val current = instance
            current?.let { it.destroyInterstitialAd() }
            // Clearing the reference after destroying lets the next getOrCreate build a fresh
            // instance.
            instance = null
        }

        /** Show interstitial ad if loaded  */
        @JvmStatic
        fun showIfReady() {
            val current = instance
            if (current != null && current.loaded) {
                instance?.let { it.showInterstitialAd() }
            }
        }
    }
}
