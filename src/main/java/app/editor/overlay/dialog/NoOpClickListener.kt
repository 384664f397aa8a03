/*
 * One shared, stateless listener that ignores every click, so the AlertDialog's default button
 * handling simply closes the dialog.
 */
package app.editor.overlay.dialog

import android.content.DialogInterface

object NoOpClickListener :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // no-op
    }
}
