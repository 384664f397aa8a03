/*
 * Shows the privacy policy string as HTML in a text view with tappable links.
 */
package app.fragment

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base2.Ids
import app.base2.Layouts
import app.base2.Strings

class PolicyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(Layouts.policyLayout, null)
        val textView: TextView = view.findViewById(Ids.policyText)
        // Html.fromHtml turns the markup into styled text, with URL spans for anchors.
        textView.text = Html.fromHtml(getString(Strings.privacyPolicy))
        // LinkMovementMethod makes those URL spans react to taps; without it links are drawn but
        // do nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()

        return view
    }

}
