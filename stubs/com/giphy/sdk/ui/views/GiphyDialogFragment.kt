// Stand-in for the Giphy UI SDK's search dialog (a server-backed service, not served here): it
// says the search is not available and reports its dismissal; it finds and selects no GIF.
package com.giphy.sdk.ui.views

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.giphy.sdk.ui.GPHSettings

class GiphyDialogFragment : DialogFragment() {

    interface GifSelectionListener {
        fun onDismissed()

        fun didSearchTerm(term: String)
    }

    var gifSelectionListener: GifSelectionListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage("GIF search is not available").create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        gifSelectionListener?.onDismissed()
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(settings: GPHSettings): GiphyDialogFragment = GiphyDialogFragment()
    }
}
