/*
 * Premium and ad hooks: setup does nothing, createAdView returns null whatever it is given, and
 * premium status comes from the IS_PREMIUM_USER flag in default preferences, which reads false
 * when unset.
 */
package app.donate

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import app.feature.FeatureFlags

object PremiumUtils {
    @JvmStatic
    fun setup(activity: Context?) {
    }

    fun isPremiumUser(activity: Context?): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IS_PREMIUM_USER", false)
    }

    @JvmStatic
    fun createAdView(activity: Activity?, view: View?, container: ViewGroup?, featureFlags: FeatureFlags?, color2: Int): View? {
        return null
    }
}
