/*
 * Handles the camera permission dialog's result, read from the message's arg1 as a DialogInterface
 * button. The positive button requests CAMERA with request code 102. The negative button finishes
 * the activity only when finishOnNegative is set, and any other value is ignored.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import androidx.core.app.ActivityCompat

public class CameraPermissionHandler : Handler {

    private var finishOnNegative = false
    private var activity: Activity? = null

    constructor(finishOnNegative: Boolean, activity: Activity?) : super() {
        this.finishOnNegative = finishOnNegative
        this.activity = activity
    }

    override fun handleMessage(msg: Message) {
        when (msg.arg1) {
            DialogInterface.BUTTON_POSITIVE -> {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), 102)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                if (finishOnNegative) {
                    activity!!.finish()
                }
            }
        }

    }

}
