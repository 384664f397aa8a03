/*
 * Shows a contact screen with the support email address and starts a feedback email when its
 * button is pressed.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base2.Ids
import app.base2.Layouts
import app.base2.Strings
import app.util.AppActions

class ContactFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflating with a null parent means the root's layout parameters are not resolved against
        // any container.
        val view = inflater.inflate(Layouts.contactLayout, null)
        val textView = view.findViewById<TextView>(Ids.contactText)
        textView.text = "Email: " + getString(Strings.supportEmail)

        view.findViewById<Button>(Ids.contactButton).setOnClickListener {
            // requireContext() throws if the fragment is not attached at the time of the click.
            AppActions.sendFeedbackEmail(requireContext())
        }

        return view
    }

}
