/*
 * Builds Material alert dialogs in two forms. The first is a plain message with a single button.
 * The second is a two-button confirmation whose choice is delivered by sending the given Message,
 * with arg1 set to DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. The clicked flag keeps
 * later clicks from sending again once one send has succeeded.
 */
package app.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Message
import app.base2.IconIds
import app.util2.CrashReporter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * 通用对话框, 用于显示文字消息。
 */
class MessageDialog : MaterialAlertDialogBuilder {
    /**
     * This is assigned after the button lambdas are registered, but the lambdas read it only on
     * click, so they see the assigned value.
     */
    private var resultMessage: Message? = null
    /**
     * Set only after sendToTarget returns; a Message should not be sent twice, so later clicks are
     * ignored.
     */
    private var clicked = false


    constructor(context: Context?, title: String?, message: String?, positiveButton: String?) : super(
        context!!,
        IconIds.iconView
    ) {
        setTitle(title)
        setMessage(message)
        // With a null listener, the button only dismisses the dialog.
        setPositiveButton(positiveButton, null)
    }

    constructor(context: Context, icon: Int, message: Int, negativeButton: Int, positiveButton: Int, result: Message?) : super(context, IconIds.iconView) {
        setTitle(icon)
        setMessage(context.getString(message))
        setPositiveButton(positiveButton) { dialog: DialogInterface?, which: Int ->
            if (!clicked) {
                try {
                    resultMessage!!.arg1 = DialogInterface.BUTTON_POSITIVE
                    resultMessage!!.sendToTarget()

                    clicked = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReporter.reportException(e)
                }
            }
        }
        setNegativeButton(negativeButton) { dialog: DialogInterface?, which: Int ->
            if (!clicked) {
                try {
                    resultMessage!!.arg1 = DialogInterface.BUTTON_NEGATIVE
                    resultMessage!!.sendToTarget()

                    clicked = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    CrashReporter.reportException(e)
                }
            }
        }

        resultMessage = result
    }
}
