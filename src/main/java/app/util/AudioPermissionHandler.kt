/*
 * Handles the button result of the audio permission dialog shown by PermissionUtils, reading the
 * clicked DialogInterface button from the message's arg1. The positive button requests
 * RECORD_AUDIO with request code 103. The negative button finishes the activity when
 * finishOnNegative is set. The no-argument Handler constructor binds it to the Looper of the
 * creating thread.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import androidx.core.app.ActivityCompat

public class AudioPermissionHandler : Handler {

    private var finishOnNegative = false
    private var activity: Activity? = null

    constructor(finishOnNegative: Boolean,
                activity: Activity?) : super() {
        this.finishOnNegative = finishOnNegative
        this.activity = activity
    }

    override fun handleMessage(msg: Message) {
        when (msg.arg1) {
            DialogInterface.BUTTON_POSITIVE -> {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO), 103)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                if (finishOnNegative) {
                    activity!!.finish()
                }
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.RECORD_AUDIO), 103)
            }
        }

    }

}
