/*
 * Holds a companion-level native ad reference taken once from an instance's wrapper. getNativeAd
 * returns that captured value, and destroyNativeAd only logs whether its argument is null.
 */
package app.ads

import app.feature.FeatureFlags
import app.util2.DebugLog

class NativeAd {

    companion object {
        private var instance: NativeAd? = null
            private set(value) {
                field = value
            }
        /**
         * Computed once when the companion initialises, and instance is still null at that point.
         */
        private val sharedNativeAd: FeatureFlags? = instance?.wrapper

        fun destroyNativeAd(wrapper: FeatureFlags?) {
            DebugLog.instance.log(
                "MyNativeAd",
                "destroyNativeAd(): nativeAdWrapper==null:" + (wrapper == null)
            )
        }

        fun getNativeAd(): FeatureFlags? {
            return sharedNativeAd
        }
    }



    private var wrapper: FeatureFlags? = null
}
