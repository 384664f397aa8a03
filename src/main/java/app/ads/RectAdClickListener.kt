/*
 * On each click, logs the stored country code and opens the Alipay donation flow for the held
 * activity.
 */
package app.ads

import android.app.Activity
import android.view.View
import app.donate.AlipayLauncher
import app.util2.DebugLog

internal class RectAdClickListener(private val country: String, private val activity: Activity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        DebugLog.instance.log("MyRectAd", "ctyCode:$country")
        AlipayLauncher.openAlipayDonation(activity)
    }
}
