/*
 * Base home-screen activity that counts app launches, accepts shared or opened content, and shows
 * secondary screens as fragments stacked over the home layout. onCreate records the launch in
 * preferences, handles the incoming intent, then attaches the ad fragment and loads an ad.
 * onDestroy clears the file cache, detaches that fragment and destroys the ad. An incoming URI
 * waits in pendingUri until storage permission is granted, then goes to handleUri, which
 * subclasses override. Button clicks are throttled in onBtnClick and routed by view id through
 * handleButton, while menu taps go through onMenuItemClick.
 */
package app.base2

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ads.AdManager
import app.ads2.PlaceholderFragment
import app.fragment.ContactFragment
import app.fragment.InfoFragment
import app.fragment.PolicyFragment
import app.fragment.SettingsFragment
import app.log.AppLog
import app.util.AppActions
import app.util.FileUtils
import app.util.PermissionUtils

open class HomeBaseActivity : AppCompatActivity(), MenuItem.OnMenuItemClickListener {

    /**
     * Kept so the same URI can be handed to handleUri again from the permission callback.
     */
    private var pendingUri: Uri? = null
    /**
     * Time of the last accepted click in epoch milliseconds; starting at 0 lets the first click
     * through.
     */
    private var lastClickTime: Long = 0
    /**
     * Created on first request and then reused, so repeated taps show the same fragment instance.
     */
    private var galleryFragment: Fragment? = null
    private var aboutFragment: Fragment? = null
    private var helpFragment: Fragment? = null
    private var historyFragment: Fragment? = null
    private var adPresenter: PlaceholderFragment? = null
    private var busyDialog: ProgressDialog? = null

    private fun showAbout() {
        if (this.aboutFragment == null) {
            this.aboutFragment = InfoFragment()
        }
        showFragment(this.aboutFragment)
    }

    private fun showMain() {
        showFragment(this.adPresenter)
    }

    private fun showHelp() {
        if (this.helpFragment == null) {
            this.helpFragment = ContactFragment()
        }
        showFragment(this.helpFragment)
    }

    private fun handleIntent() {
        val intent = getIntent()
        if (intent == null || intent.action == null) { return }

        val action = intent.action
        // Only send, edit and view intents lead to URI handling, and only the first clip URI is
        // taken from them.
        if (Intent.ACTION_SEND == action || Intent.ACTION_EDIT == action || Intent.ACTION_VIEW == action) {
            this.pendingUri = FileUtils.getFirstClipUri(intent)
            processPendingUri()
        }
    }

    private fun processPendingUri() {
        // Without permission, the request is made instead, and onRequestPermissionsResult calls
        // back into this method once access is granted.
        if (PermissionUtils.hasStoragePermission(this)) {
            handleUri(this.pendingUri)
        } else {
            PermissionUtils.requestStoragePermission(this, false)
        }
    }

    private fun showGallery() {
        if (this.galleryFragment == null) {
            this.galleryFragment = SettingsFragment()
        }
        showFragment(this.galleryFragment)
    }

    private fun initAdPresenter() {
        this.adPresenter = PlaceholderFragment()
        // attachHook ties the fragment to this activity, and onDestroy undoes it with detachHook.
        this.adPresenter!!.attachHook(this)
    }

    protected fun showBusy() {
        // The null check makes the call harmless on a layout that has no busy indicator.
        if (findViewById<View>(Ids.busy_pb) != null) {
            findViewById<View>(Ids.busy_pb).visibility = View.VISIBLE
        }
    }

    protected fun hideBusy() {
        if (findViewById<View>(Ids.busy_pb) != null) {
            findViewById<View>(Ids.busy_pb).visibility = View.GONE
        }
    }

    protected fun startSplashActivity(splashScreenCls: Class<*>?) {
        // The splash class travels as a Serializable extra, since Class implements Serializable.
        val intent = Intent(this, ActivityRefs.splashActivity)
        intent.putExtra("SplashScreen", splashScreenCls)
        startActivity(intent)
    }

    protected fun startPhotoPicker(nextActivityCls: Class<*>?) {
        val intent = Intent(this, ActivityRefs.photoPickerActivity)
        // A minimum and maximum of 1 ask the picker for exactly one photo, and the next activity
        // class goes along as a Serializable extra.
        intent.putExtra("INTENT_PICK_MIN_NUM", 1)
        intent.putExtra("INTENT_PICK_MAX_NUM", 1)
        intent.action = "ACTION_PICK_PHOTO"
        intent.putExtra("ACTION_FORWARD_ACTIVITY", nextActivityCls)
        startActivity(intent)
    }

    protected fun startCollagePicker() {
        val intent = Intent(this, ActivityRefs.photoPickerActivity)
        // Collage picking allows 1 to 15 photos and passes no forward activity.
        intent.putExtra("INTENT_PICK_MIN_NUM", 1)
        intent.putExtra("INTENT_PICK_MAX_NUM", 15)
        intent.action = "ACTION_PICK_COLLAGE"
        startActivity(intent)
    }

    fun showHistory() {
        if (this.historyFragment == null) {
            this.historyFragment = PolicyFragment()
        }
        showFragment(this.historyFragment)
    }

    protected open fun handleButton(id: Int) {
        if (id == Ids.btn_back) {
            onBackPressed()
        } else if (id == Ids.btn_store) {
            // The busy indicator shown before leaving for the store listing is hidden again in
            // onResume or onStop.
            showBusy()
            AppActions.openStoreListing(this)
        } else if (id == Ids.btn_settings) {
            startActivity(Intent(this, ActivityRefs.settingsActivity))
        } else if (id == Ids.menu_gallery) {
            showGallery()
        } else if (id == Ids.btn_main) {
            showMain()
        }
    }

    override fun onBackPressed() {
        // Pops the fragments added by showFragment one at a time before the activity handles back
        // itself.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debugWithTag("HomeBaseActivity", "onCreate()")
        setContentView(Layouts.activity_home)
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = getResources().getColor(Colors.status_bar)
        }

        val prefs = AppPreferences.instance
        // Reads the launch count, defaulting to 0 when the key or the preferences singleton is
        // missing, and stores it plus one, so a first launch writes 1.
        var numOfOpened = prefs?.getInt("PREF_NUM_OF_OPENED", 0) ?: 0
        AppPreferences.instance?.putInt("PREF_NUM_OF_OPENED", ++numOfOpened)
        handleIntent()
        initAdPresenter()
        showAds()
    }

    override fun onDestroy() {
        AppLog.debugWithTag("HomeBaseActivity", "onDestroy()")
        FileUtils.clearCache()
        if (busyDialog!= null && busyDialog!!.isShowing) {
            busyDialog!!.dismiss()
            busyDialog = null
        }
        if (this.adPresenter!= null) {
            this.adPresenter!!.detachHook()
        }
        AdManager.destroyAd()
        super.onDestroy()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            Ids.menu_help -> showHelp()
            Ids.menu_share -> { showBusy(); AppActions.shareApp(this) }
            Ids.menu_about -> showAbout()
            Ids.menu_gallery -> showGallery()
            Ids.menu_history -> showHistory()
        }
        // Returns true for every item, including ids not handled above, so the click counts as
        // consumed.
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results are not matched against requestCode; any result that leaves storage permission
        // granted retries the pending URI.
        if (PermissionUtils.hasStoragePermission(this)) { processPendingUri() }
    }

    override fun onResume() {
        super.onResume()
        // Clears the busy indicator left visible by store or share actions once the user returns.
        hideBusy()
    }

    override fun onStop() {
        super.onStop()
        hideBusy()
    }

    protected open fun showAds() {
        AdManager.loadAd(this)
    }

    protected open fun showFragment(fragment: Fragment?) {
        try {
            // Skips a fragment that is already added, so repeated taps do not stack duplicates. A
            // null fragment throws on the !! and is caught below, leaving the screen unchanged.
            if (!fragment!!.isAdded) {
                val transaction = supportFragmentManager.beginTransaction()
                // Uses the layout's fragment container when one exists, otherwise the window
                // content root.
                if (findViewById<View>(Ids.fragment_container) != null) {
                    transaction.add(Ids.fragment_container, fragment)
                } else {
                    transaction.add(android.R.id.content, fragment)
                }
                // The back-stack entry is what lets onBackPressed pop this fragment.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun onBtnClick(btnClickView: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore clicks within 500 ms of the previous one
        if (currentTimeMillis - this.lastClickTime < 500) { return }
        // Only accepted clicks move the timestamp: with taps at t, t+300 and t+600 ms, the second
        // is dropped and the third is accepted, because it is measured from t.
        this.lastClickTime = currentTimeMillis
        handleButton(btnClickView.id)
    }

    /**
     * Does nothing here; subclasses override it to act on the URI from an incoming intent, which
     * may be null.
     */
    protected open fun handleUri(uri: Uri?) {}
}
