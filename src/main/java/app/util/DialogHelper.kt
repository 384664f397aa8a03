/*
 * Creates Material dialog builders with a fixed theme and looks up the app's display name.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import app.base2.IconIds
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object DialogHelper {

    @JvmStatic
    fun createDialog(
        ctx: Context,
        @StringRes title: Int,
        @StringRes msg: Int
    ): MaterialAlertDialogBuilder {
        // Title and message come from string resources; the caller adds buttons and shows the
        // dialog.
        val builder = MaterialAlertDialogBuilder(ctx, IconIds.iconView)
        builder.setTitle(title)
        builder.setMessage(msg)
        return builder
    }

    fun getAppName(context: Context?): String {
        val res: Resources = context!!.resources
        // Looks up app_name by name in the app's own package; if it is not found, getIdentifier
        // returns 0 and getText throws.
        return res.getText(
            res.getIdentifier("app_name", "string", context.packageName)
        ).toString()
    }

}
