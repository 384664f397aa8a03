/*
 * Bundles app-level actions that hand off to other apps through Intents: a feedback email limited
 * to mail clients, the store listing, a text share of the store page, and an in-app rating prompt.
 * The rating flow starts in setupRatingView, and a star value set by the user reaches
 * showRatingDialog, which routes high ratings to openStoreListing and lower ones to
 * sendFeedbackEmail. The confirm button of either dialog bumps a counter kept in AppPreferences.
 * setupRatingView reads that same counter to choose between the rating bar and the finished
 * layout, so the prompt stops once either dialog has been accepted.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.view.ViewStub
import android.widget.RatingBar
import app.base2.AppPreferences
import app.base2.Ids
import app.base2.Layouts
import app.base2.Strings
import app.base2.Styles
import app.log.AppLog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

public object AppActions {

    /**
     * Send report to developer to report of any problem from App
     * It could be anything, error, feature request etc.
     */
    public fun sendFeedbackEmail(context: Context, message: String = "") {
        // Subject suffix identifying the build: package name, version name and SDK level separated
        // by spaces, so a subject reads like "[<feedback title>]: <package> <version> <sdk>".
        var deviceInfo: String
        val pInfo = AppUtils.getPackageInfo(context)
        deviceInfo = pInfo.packageName + " " + pInfo.versionName + " " + Build.VERSION.SDK_INT

        val email = context.getString(Strings.feedbackEmail)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"

        // Offer only the installed email clients
        val resolveInfos: List<ResolveInfo> =
            context.packageManager.queryIntentActivities(emailIntent, 0)
        // The query lists only activities that accept a plain-text ACTION_SEND. The loop then
        // keeps those whose lowercased package name contains "email" or the Gmail package. If
        // nothing matches, no activity is started and the method returns silently.
        if (resolveInfos.isNotEmpty()) {
            val intents = ArrayList<Intent>()
            for (info in resolveInfos) {
                if (info.activityInfo.packageName
                        .lowercase(Locale.getDefault()).contains("email")
                    || info.activityInfo.packageName
                        .lowercase(Locale.getDefault()).contains("com.google.android.gm")
                ) {
                    val intent = Intent(Intent.ACTION_SEND)
                    // email address
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                    // email subject
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[" + context.getString(Strings.feedbackTitle) + "]: " + deviceInfo)
                    // email body
                    intent.putExtra(Intent.EXTRA_TEXT, message)
                    intent.type = "plain/text"
                    // Pinning each intent to one package makes it open that mail client directly.
                    intent.setPackage(info.activityInfo.packageName)
                    intents.add(intent)
                }
            }
            if (intents.size > 0) {
                // The first match becomes the chooser's main target and is removed from the list,
                // so the rest, passed as EXTRA_INITIAL_INTENTS, are not listed twice. With a
                // single match the extra array is empty.
                val chooser = Intent.createChooser(
                    intents.removeAt(0),
                    context.getString(Strings.feedbackTitle)
                )
                chooser
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
                context.startActivity(chooser)
            }
        }
    }

    @JvmStatic
    public fun openStoreListing(context: Context) {
        val pInfo = AppUtils.getPackageInfo(context)
        val appPackage = pInfo.packageName
        // Tries the store app's market scheme first. If no activity handles it, the
        // ActivityNotFoundException branch opens the same listing as a web page instead. A failure
        // in that second call is not caught.
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackage")
                )
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackage")
                )
            )
        }
    }

    private fun showRatingDialog(context: Context, value: Float) {
        // A rating of 4 or more counts as positive: 4.5 leads to the store prompt, while 3.5 leads
        // to the feedback prompt. Cancel in either dialog leaves the counter unchanged, so the
        // rating bar is offered again next time.
        if (value >= 4) {
            MaterialAlertDialogBuilder(context, Styles.dialogTheme)
                .setTitle(context.getString(Strings.rateAppTitle))
                .setMessage(
                    context.getString(Strings.rateAppMessage)
                )
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    var numShown =
                        AppPreferences.instance!!.getInt("", 0)
                    // Incrementing before leaving the app means the next setupRatingView call
                    // inflates the finished layout instead of the rating bar.
                    AppPreferences.instance!!.putInt("", numShown + 1)
                    openStoreListing(context)
                }.show()
        } else {
            MaterialAlertDialogBuilder(context, Styles.dialogTheme)
                .setTitle(context.getString(Strings.feedbackTitle))
                .setMessage(
                    context.getString(Strings.feedbackMessage)
                )
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    var numShown =
                        AppPreferences.instance!!.getInt("", 0)
                    AppPreferences.instance!!.putInt("", numShown + 1)
                    sendFeedbackEmail(context)
                }.show()
        }
    }

    @JvmStatic
    public fun setupRatingView(activity: Activity, viewStub: ViewStub?) {
        // A null stub makes the call a no-op. A ViewStub can be inflated only once, so this runs
        // once per inflated screen.
        if (viewStub != null) {
            var numShown =
                AppPreferences.instance!!.getInt("", 0)
            // A counter below 1 means no dialog has been confirmed yet, so the interactive rating
            // bar is shown. Otherwise the finished layout is shown.
            if (numShown < 1) {
                viewStub.setLayoutResource(Layouts.ratingView)
                var view = viewStub.inflate()
                val rating: RatingBar = view.findViewById(Ids.ratingBar)
                rating.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
                    override fun onRatingChanged(ratingBar: RatingBar?,
                                                 rating: Float, fromUser: Boolean) {
                        AppLog.debugWithTag("HomeUtils", "rating:$rating")
                        // Only changes made by the user open a dialog, so a rating set from code
                        // does not trigger one.
                        if (fromUser) {
                            showRatingDialog(activity, rating)
                        }
                    }

                }
            } else {
                viewStub.setLayoutResource(Layouts.ratingDone)
                viewStub.inflate()
            }
        }
    }

    /**
     * Share App link using a chooser Intent
     */
    public fun shareApp(activity: Activity) {
        // The shared text is the app name followed by its store page address. The app name is also
        // used as the subject.
        val title = DialogHelper.getAppName(activity)
        var playLink = "https://play.google.com/store/apps/details?id="
        playLink += AppUtils.getPackageInfo(activity).packageName
        val appDetails = "$title $playLink"

        //create intent...
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, appDetails)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(Strings.shareAppTitle)))
    }

}
