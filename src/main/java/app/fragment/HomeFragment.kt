/*
 * Inflates the home layout, logs its creation and passes the root view to an empty hook.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base2.Layouts
import app.log.AppLog.debugWithTag

class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        debugWithTag("HomeFragment", "onCreateView()")
        // Passing false keeps the view out of the container, so the fragment manager can attach
        // the returned view itself.
        val view = inflater.inflate(Layouts.homeLayout, container, false)

        initViews(view)

        return view
    }

    /**
     * Receives the freshly inflated root on each onCreateView call; its body is empty.
     */
    protected fun initViews(rootView: View?) {

    }

}
