/*
 * Inflates a button layout into the given container and wires the button to a listener carrying
 * the device's default country code. destroy only logs.
 */
package app.ads

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import app.util2.DebugLog
import java.util.Locale

class RectAd(activity: Activity, adContainer: ViewGroup?, active: Boolean) {

    fun destroy() {
        DebugLog.instance.log("MyRectAd", "destroy()")
    }

    init {
        val ctyCode = Locale.getDefault().country
        val inflater = activity.layoutInflater
        // With a non-null container, the inflated layout is attached to it and the container is
        // searched next.
        val view = inflater.inflate(ButtonIds.buttonView, adContainer)

        val rectAd = view.findViewById<Button>(TitleIds.titleView)
        rectAd.setOnClickListener(RectAdClickListener(ctyCode, activity))
    }
}
