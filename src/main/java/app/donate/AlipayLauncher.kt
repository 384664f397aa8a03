/*
 * Opens the Alipay app on a payment page by launching an intent: URI built around a QR code, and
 * shows a centered short toast when the launch fails.
 */
package app.donate

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.widget.Toast

object AlipayLauncher {
    fun openAlipayDonation(activity: Activity) {
        val intentFullUrl = "intent://platformapi/startapp?saId=10000007&" +
                "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                "%3Dweb-other&_t=1472443966571#Intent;" +
                "scheme=alipayqr;package=com.eg.android.AlipayGphone;end"
        val alipayQrCode: String = "ALIPAY_QR_CODE_PLACEHOLDER"
        // The code value replaces the {urlCode} token inside the already URL-encoded qrcode
        // parameter.
        val alipayUrl = intentFullUrl.replace("{urlCode}", alipayQrCode)
        openIntentUri(activity, alipayUrl)
    }

    private fun openIntentUri(activity: Activity, uri: String): Boolean {
        try {
            // URI_INTENT_SCHEME parses the #Intent;...;end part into an Intent with the given
            // scheme and package. A parse error or a missing app both end in the catch below.
            val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            val toast = Toast.makeText(activity, "没有找到支付宝", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            e.printStackTrace()
            return false
        }
    }
}
