/*
 * Shows an info screen whose button opens a Material dialog with the privacy policy rendered from
 * HTML and one OK button that closes it.
 */
package app.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base2.IconIds
import app.base2.Ids
import app.base2.Layouts
import app.base2.Strings
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class InfoFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // A null parent means the root's layout parameters are not resolved against a container.
        val view = inflater.inflate(Layouts.infoLayout, null)
        // The dialog is built anew on every click, so each press shows a new dialog.
        view.findViewById<View>(Ids.infoButton).setOnClickListener {
            // The builder's second argument is a theme resource id that styles the dialog.
            MaterialAlertDialogBuilder(requireActivity(), IconIds.iconView)
                    .setTitle(Strings.infoTitle)
                    .setMessage(Html.fromHtml(getString(Strings.privacyPolicy)))
                    .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .show()
        }

        return view
    }

}
