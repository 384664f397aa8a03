/*
 * Builds the settings screen from a preference resource and wires three entries in the PREF_APP
 * category. Privacy opens the host activity's history view, feedback starts a feedback email, and
 * about shows the app name and version. onCreateView paints a dark background behind the list.
 */
package app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import app.base2.HomeBaseActivity
import app.base2.StringIds
import app.util.AppActions
import app.util.DialogHelper
import app.util.AppUtils.getPackageInfo

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The superclass creates the list view; !! throws if it returned null.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        view.setBackgroundColor(resources.getColor(android.R.color.background_dark))

        return view
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // Loads the preference hierarchy; each findPreference below returns null for an absent
        // key, and that entry is then left unwired.
        setPreferencesFromResource(StringIds.stringRes, rootKey)

        val cat: PreferenceCategory? = findPreference("PREF_APP")
        // Without the category, none of the three entries gets a handler.
        if (cat != null) {
            var pref: Preference? = cat.findPreference("PREF_PRIVACY")
            // The cast throws if the host is not a HomeBaseActivity or the fragment is detached;
            // returning true marks the click as handled.
            pref?.setOnPreferenceClickListener {
                (activity as HomeBaseActivity?)!!.showHistory()
                true
            }

            pref = cat.findPreference("PREF_FEEDBACK")
            pref?.setOnPreferenceClickListener {
                // context is null once the fragment is detached, and then no email is started.
                this.context?.let {
                    AppActions.sendFeedbackEmail(it)
                }
                true
            }

            pref = cat.findPreference("PREF_ABOUT")
            if (pref != null) {
                // If the package lookup fails, the blank PackageInfo has a null versionName, so
                // the summary is cleared.
                val version: String? = getPackageInfo(context).versionName
                pref.title = DialogHelper.getAppName(context)
                pref.summary = version
            }
        }

    }
}
