/*
 * Runs a video-generation service and shows its progress and its finished video. The service class
 * comes from the launch intent, and the activity never binds to it. Every request is a
 * startService intent with an action, and most carry a Messenger; the service sends status
 * Messages back through that Messenger. CallbackHandler turns each Message into an onStatusChanged
 * call, which dispatches on the code: 0 starts the task, 1 shows the preparing state, 2 updates
 * progress, 5 shows the result, and any other code is an error. The serviceDone and taskRunning
 * flags decide whether later service requests are sent and whether leaving the screen asks for
 * confirmation.
 */
package app.base

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.callback.Callback
import app.log.AppLog
import app.ads.InterstitialAd
import app.ads.RectAd
import app.media.util.VideoInfoDialog
import app.media.util.VideoUtils
import app.ui.dialog.MessageDialog
import app.util.AppActions
import app.util.AppUtils
import app.util.PhotoShareUtils
import app.util.ThumbnailLoader
import app.util2.CrashReporter
import app.video.player.VideoPlayerContainer
import com.android.view.ProgressWheel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.lang.ref.WeakReference

public open class VideoGeneratorActivity : AppCompatActivity(), Callback {
    /**
     * Wraps CallbackHandler. The connect, cancel and disconnect intents carry it as
     * INTENT_MESSENGER so the service can send status Messages back.
     */
    private var replyMessenger: Messenger? = null
    /**
     * Read from the INTENT_SERVICE_CLASS extra. While it is null, the connect, cancel, disconnect
     * and start helpers send nothing.
     */
    private var serviceClass: Class<*>? = null
    private var resultView: VideoPlayerContainer? = null
    private var progressContainer: ViewGroup? = null
    /**
     * Stays null until onTaskDone receives non-null data, which it parses into this Uri. Play,
     * path and info actions before that point receive null.
     */
    private var outputUri: Uri? = null
    /**
     * True between onResume and onPause. On completion it decides whether the notification is
     * cancelled and whether the interstitial is offered.
     */
    private var isVisible = false
    /**
     * Set by completion, by error, or by a notification replay of any status other than 2. Once
     * true, startServiceSafely drops every intent, including the disconnect sent from onDestroy.
     */
    private var serviceDone = false
    private var adManager: RectAd? = null
    /**
     * Collects diagnostic text, which VideoUtils.parseVideo and VideoInfoDialog receive as a
     * parameter.
     */
    private var logBuilder: StringBuilder? = null
    private var progressWheel: ProgressWheel? = null
    private var playButton: ImageButton? = null
    private var thumbnailView: ImageView? = null
    private var cancelButton: Button? = null
    private var actionButton: Button? = null
    /**
     * True while the task is initializing or reporting progress. Back, up and the home menu item
     * then show a confirmation dialog instead of leaving straight away.
     */
    private var taskRunning = false
    /**
     * Highest percentage shown so far. Numeric reports at or below it are ignored, so the wheel's
     * arc only grows, and it is never reset.
     */
    private var lastProgress = 0

    /**
     * Shows the busyProgress view if the layout has it. onCancel hides it again, and onResume
     * calls onCancel so the view is hidden whenever the screen returns.
     */
    override fun onConfirm() {
        if (findViewById<View>(ViewIds.busyProgress) != null) {
            findViewById<View>(ViewIds.busyProgress).visibility = View.VISIBLE
        }
    }

    override fun onCancel() {
        if (findViewById<View>(ViewIds.busyProgress) != null) {
            findViewById<View>(ViewIds.busyProgress).visibility = View.GONE
        }
    }

    public override fun onBackPressed() {
        // While the player is active, back only stops playback. Only when it is inactive does back
        // go through the exit confirmation.
        if (resultView != null && resultView!!.isActive) {
            resultView!!.stop()
        } else {
            confirmExit()
        }
    }

    /**
     * Routes a clicked view by its id through the same handler that toolbar menu items use.
     */
    public fun onBtnClick(v: View) {
        handleMenuAction(v.id)
    }

    @SuppressLint("ClickableViewAccessibility")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.videoGenerator)
        // Keeps the screen on during generation. onTaskDone and onTaskError clear this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        logBuilder = StringBuilder("VideoGenerator")
        AppLog.debugWithTag("VideoGenerator", "onCreate() taskId:$taskId $this")
        // The no-argument Handler uses the looper of the thread running onCreate, which is the
        // main thread, so status callbacks update views on that thread.
        replyMessenger = Messenger(CallbackHandler(this))
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        progressWheel = findViewById(ViewIds.progressWheel)
        playButton = findViewById(ViewIds.playButton)
        thumbnailView = findViewById(ViewIds.thumbnail)
        // The player is created in code, appended to the root layout and kept hidden here.
        resultView = VideoPlayerContainer(this)
        (findViewById<View>(ViewIds.rootLayout) as ViewGroup).addView(resultView)
        resultView!!.visibility = View.GONE
        findViewById<View>(ViewIds.placeholder)
        actionButton = findViewById(ViewIds.actionButton)
        if (progressWheel != null) {
            val viewTreeObserver = progressWheel!!.viewTreeObserver
            // The parent's size is only known after layout, so sizing waits for a layout pass. The
            // listener then removes itself so the wheel is resized only once.
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val wheel = progressWheel
                    if (wheel != null) {
                        val observer = wheel.viewTreeObserver
                        observer.removeOnGlobalLayoutListener(this)
                        val width = (wheel.parent as View).width
                        val height = (wheel.parent as View).height
                        // square wheel sized to 70% of the parent's smaller side
                        val size = width.coerceAtMost(height)
                        // With a parent of 1080x1600, the smaller side is 1080 and d is 756. A
                        // parent not yet measured gives 0, so the wheel falls back to 500 px.
                        var d = (size * 0.7).toInt()
                        if (d == 0) {
                            d = 500
                        }
                        val params = wheel.layoutParams
                        params.width = d
                        params.height = d
                        wheel.layoutParams = params
                        // The thumbnail receives the same params object, so it is sized to the
                        // same square as the wheel.
                        thumbnailView?.layoutParams = params
                        AppLog.debugWithTag("VideoGenerator", " width:$width height:$height")
                    }
                }
            })
        }
        cancelButton = findViewById(ViewIds.cancelButton)
        progressContainer = findViewById(ViewIds.progressContainer)
        val intent = intent
        val serviceClass =
            intent.getSerializableExtra("INTENT_SERVICE_CLASS")
        // Any extra that is not a Class would make this cast throw.
        this.serviceClass = serviceClass as Class<*>?
        checkNotiIntent(intent)
        CrashReporter.logMessage("serviceClass:" + this.serviceClass)
        if (!serviceDone && this.serviceClass == null) {
            AppLog.debugWithTag("VideoGenerator", "serviceClass = null")
            CrashReporter.logMessage(intent.toString())
            CrashReporter.reportException(RuntimeException("serviceClass is null"))
            finish()
            return
        }
        // Sends ACTION_CONNECT with replyMessenger so the service can report status. It is skipped
        // if a replayed status has already set serviceDone.
        sendConnectAction()
        initAdManager()
        // For premium users the progress container, which also hosts the rectangle ad, is hidden
        // and its layout weight is halved.
        if (AppUtils.isPremiumUser()) {
            if (progressContainer != null) {
                progressContainer!!.visibility = View.INVISIBLE
                val layoutParams = progressContainer!!
                    .layoutParams as LinearLayout.LayoutParams
                layoutParams.weight = 0.5f
                progressContainer!!.layoutParams = layoutParams
            }
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(RawIds.rawAsset, menu)
        return true
    }

    /**
     * Disconnect goes through startServiceSafely, so it is not sent once serviceDone is set. The
     * container's views are removed before the ad is destroyed.
     */
    protected override fun onDestroy() {
        AppLog.debugWithTag("VideoGenerator", "onDestroy()")
        sendDisconnectAction()
        if (progressContainer != null) {
            progressContainer!!.removeAllViews()
        }
        if (adManager != null) {
            adManager!!.destroy()
        }
        super.onDestroy()
    }

    protected override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        CrashReporter.logMessage("onNewIntent()")
        AppLog.debugWithTag("VideoGenerator", "onNewIntent()")
        // A relaunch from a notification replays its status here. setIntent is not called, so
        // startTask still uses the original launch intent.
        checkNotiIntent(intent)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleMenuAction(item.itemId)
        return true
    }

    protected override fun onPause() {
        super.onPause()
        isVisible = false
        AppLog.debugWithTag("VideoGenerator", "onPause()")
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Home and info are shown only after the service has finished. Share is hidden until then,
        // and this method never makes it visible, so afterwards it keeps the visibility the menu
        // resource gives it.
        if (serviceDone) {
            if (menu.findItem(ViewIds.menuHome) != null) {
                menu.findItem(ViewIds.menuHome).isVisible = true
            }
            if (menu.findItem(ViewIds.menuInfo) != null) {
                menu.findItem(ViewIds.menuInfo).isVisible = true
            }
        } else {
            if (menu.findItem(ViewIds.menuHome) != null) {
                menu.findItem(ViewIds.menuHome).isVisible = false
            }
            if (menu.findItem(ViewIds.menuInfo) != null) {
                menu.findItem(ViewIds.menuInfo).isVisible = false
            }
            if (menu.findItem(ViewIds.menuShare) != null) {
                menu.findItem(ViewIds.menuShare).isVisible = false
            }
        }
        return true
    }

    protected override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        AppLog.debugWithTag("VideoGenerator", "onRestoreInstanceState()")
    }

    protected override fun onResume() {
        super.onResume()
        onCancel()
        isVisible = true
        AppLog.debugWithTag("VideoGenerator", "onResume()")
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLog.debugWithTag("VideoGenerator", "onSaveInstanceState()")
    }

    protected override fun onStart() {
        super.onStart()
        AppLog.debugWithTag("VideoGenerator", "onStart()")
    }

    protected override fun onStop() {
        super.onStop()
        AppLog.debugWithTag("VideoGenerator", "onStop()")
        // Playback stops whenever the activity leaves the foreground.
        if (resultView != null) {
            resultView!!.stop()
        }
    }

    public fun onStatusChanged(newStatus: Int, progress: Int, data: Any?) {
        // Progress reports with status 2 arrive often, so only the other statuses are logged.
        if (newStatus != 2) {
            AppLog.debugWithTag(
                "VideoGenerator",
                "onStatusChanged() status:$newStatus progress:$progress"
            )
            CrashReporter.logMessage("onStatusChanged:$newStatus")
        }
        // status codes reported by the generator service
        when (newStatus) {
            0 -> onTaskStarted()
            1 -> onTaskInitializing()
            2 -> updateProgress(progress, data)
            5 -> onTaskDone(data)
            else -> onTaskError(newStatus, data)
        }
    }

    private fun abortToHome() {
        // While the task runs, the user must confirm first. Confirming cancels the service,
        // returns RESULT_OK with INTENT_DONE_TO_FINISH set to true, and finishes. When the task is
        // not running, the same result is returned at once.
        AppLog.debugWithTag("VideoGenerator", "abortToHome()")
        if (taskRunning) {
            val onDone: Message = Message.obtain(@SuppressLint("HandlerLeak")
            object : Handler() {
                override fun handleMessage(msg: Message) {
                    // -1: positive button
                    if (msg.arg1 == -1) {
                        sendCancelAction()
                        val result = Intent()
                        result.putExtra("INTENT_DONE_TO_FINISH", true)
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }
            })
            val dialog = MessageDialog(
                this,
                AppStrings.dialogTitle,
                AppStrings.abortConfirmMessage,
                android.R.string.cancel,
                android.R.string.ok,
                onDone
            )
            dialog.show()
        } else {
            val result = Intent()
            result.putExtra("INTENT_DONE_TO_FINISH", true)
            setResult(RESULT_OK, result)
            finish()
        }
    }

    private fun cancelNotification() {
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE)
                as NotificationManager
        // Only the notification with id 123 is cancelled.
        mNotificationManager.cancel(123)
    }

    @SuppressLint("HandlerLeak")
    private fun confirmExit() {
        // Works like abortToHome but sets no result. When no task is running it falls through to
        // the default back behaviour.
        if (taskRunning) {
            val onDone: Message = Message.obtain(@SuppressLint("HandlerLeak")
            object : Handler() {
                override fun handleMessage(msg: Message) {
                    if (msg.arg1 == -1) {
                        sendCancelAction()
                        finish()
                    }
                }
            })
            val dialog = MessageDialog(
                this,
                AppStrings.dialogTitle,
                AppStrings.abortConfirmMessage,
                android.R.string.cancel,
                android.R.string.ok,
                onDone
            )
            dialog.show()
        } else {
            super.onBackPressed()
        }
    }

    private fun sendCancelAction() {
        // Asks the service to stop the current job by sending ACTION_CANCEL together with
        // replyMessenger.
        if (serviceClass != null) {
            val startIntent = Intent(this, serviceClass!!)
            startIntent.putExtra("INTENT_MESSENGER", replyMessenger)
            startIntent.action = "ACTION_CANCEL"
            startServiceSafely(startIntent)
        }
    }

    /**
     * Every intent for the service passes through here. Intents are dropped once serviceDone is
     * set. startService can throw, for example when a background start is not allowed; the
     * exception is reported and swallowed.
     */
    private fun startServiceSafely(startIntent: Intent) {
        AppLog.debugWithTag("VideoGenerator", "callService() isServiceDone:$serviceDone")
        if (!serviceDone) {
            try {
                startService(startIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReporter.reportException(e)
            }
        }
    }

    private fun checkNotiIntent(startIntent: Intent) {
        // 100 is the default, meaning the intent carries no status. Replay happens only when the
        // intent comes from a notification and carries a real status.
        val isFromNoti = startIntent.getBooleanExtra(
            "INTENT_FROM_NOTI", false
        )
        val notiStatus = startIntent.getIntExtra(
            "INTENT_SERVICE_STATUS",
            100
        )
        AppLog.debugWithTag(
            "VideoGenerator",
            "checkNotiIntent() isFromNoti:$isFromNoti notiStatus:$notiStatus"
        )
        CrashReporter.logMessage(" isFromNoti:$isFromNoti")
        CrashReporter.logMessage(" notiStatus:$notiStatus")
        if (isFromNoti && notiStatus != 100) {
            // Status 2 leaves serviceDone false so service calls still go through. With status 5
            // and a path, onTaskDone shows the video. With status 2 and no path, progress 0 is not
            // above lastProgress 0, so nothing changes.
            serviceDone = notiStatus != 2
            onStatusChanged(notiStatus, 0, startIntent.getStringExtra("INTENT_OUT_PATH"))
        }
    }

    private fun sendConnectAction() {
        // Same shape as the cancel request, with action ACTION_CONNECT.
        if (serviceClass != null) {
            val startIntent = Intent(this, serviceClass!!)
            startIntent.putExtra("INTENT_MESSENGER", replyMessenger)
            startIntent.action = "ACTION_CONNECT"
            startServiceSafely(startIntent)
        }
    }

    private fun sendDisconnectAction() {
        // Same shape as the cancel request, with action ACTION_DISCONNECT.
        if (serviceClass != null) {
            val startIntent = Intent(this, serviceClass!!)
            startIntent.putExtra("INTENT_MESSENGER", replyMessenger)
            startIntent.action = "ACTION_DISCONNECT"
            startServiceSafely(startIntent)
        }
    }

    /**
     * Shown by the cancel button. The positive button opens the launcher in a new task without
     * finishing this activity or cancelling the service.
     */
    private fun showHomeDialog() {
        val builder = MaterialAlertDialogBuilder(this, StyleIds.styleDefault)
        builder.setTitle(AppStrings.dialogTitle)
        builder.setMessage(AppStrings.homeMessage)
        builder.setPositiveButton(
            AppStrings.homeButton
        ) { dialog, which ->
            try {
                val homeIntent = Intent(Intent.ACTION_MAIN)
                homeIntent.addCategory(Intent.CATEGORY_HOME)
                homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(homeIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReporter.reportException(e)
            }
        }
        // The negative button only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, DismissListener)
        builder.show()
    }

    private fun handleMenuAction(viewId: Int) {
        if (viewId == ViewIds.playButton) {
            // Any pending notification is cleared before playback starts.
            cancelNotification()
            if (resultView != null) {
                resultView!!.playVideo(outputUri)
            }
        } else if (viewId == ViewIds.cancelButton) {
            showHomeDialog()
        } else if (viewId == ViewIds.menuHome) {
            abortToHome()
        } else if (viewId == android.R.id.home) {
            confirmExit()
        } else if (viewId == ViewIds.menuPath) {
            // The output Uri is formatted into a string resource and shown centred.
            val toast = Toast.makeText(this, getString(AppStrings.outputPathFormat, outputUri), Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        } else if (viewId == ViewIds.menuInfo) {
            VideoInfoDialog.show(this, outputUri, logBuilder)
        } else if (viewId == ViewIds.menuShare) {
            PhotoShareUtils.sharePhoto(this, outputUri!!, "video/*")
        } else if (viewId == ViewIds.actionButton) {
            // The action button opens a feedback email with no error text.
            AppActions.sendFeedbackEmail(this)
        }
    }

    private fun initAdManager() {
        // The ad is placed in the progress container, the same view that onDestroy empties.
        adManager = RectAd(
            this,
            findViewById(ViewIds.progressContainer), false
        )
    }

    private fun onTaskDone(data: Any?) {
        // serviceDone is set first, so every later service intent, including the disconnect from
        // onDestroy, is dropped.
        serviceDone = true
        if (isVisible) {
            cancelNotification()
        }
        playButton?.visibility = View.VISIBLE
        progressWheel?.visibility = View.GONE
        cancelButton?.visibility = View.GONE
        // With null data, only the buttons and wheel change; no video is bound and the menu is not
        // refreshed.
        if (data != null) {
            outputUri = Uri.parse(data.toString())
            AppLog.debugWithTag("VideoGenerator", "onTaskDone() isVisible:$isVisible pOutputPath:$outputUri")
            // A thumbnail failure is printed and ignored, so the video is still parsed and bound.
            try {
                val bitmap = ThumbnailLoader.getThumbnail(outputUri!!, true)
                if (bitmap != null && !bitmap.isRecycled) {
                    thumbnailView?.visibility = View.VISIBLE
                    thumbnailView?.setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val videoModel = VideoUtils.parseVideo(this, outputUri, logBuilder)
            val width = videoModel.width.toInt()
            val height = videoModel.height.toInt()
            // A video that reports zero width or height is treated as unusable and is not bound.
            if (width != 0 && height != 0) {
                if (resultView != null) {
                    resultView!!.bindVideoModel(videoModel, outputUri)
                }
                // Premium hides the action button. Non-premium with audio inflates the rating
                // view. Non-premium without audio shows the feedback button.
                if (AppUtils.isPremiumUser()) {
                    actionButton?.visibility = View.GONE
                } else if (videoModel.hasAudio) {
                    AppActions.setupRatingView(
                        this,
                        findViewById<ViewStub>(ViewIds.ratingStub)
                    )
                } else {
                    actionButton?.visibility = View.VISIBLE
                }
                // Rebuilds the menu so onPrepareOptionsMenu shows home and info now that
                // serviceDone is true.
                invalidateOptionsMenu()
            }
        }
        taskRunning = false
        showInterstitialAd()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun onTaskError(newStatus: Int, data: Any?) {
        serviceDone = true
        playButton?.visibility = View.GONE
        progressWheel?.visibility = View.GONE
        cancelButton?.visibility = View.GONE
        actionButton?.visibility = View.VISIBLE
        taskRunning = false
        // Data is appended without a separator. Status 3 with data "oom" gives "code:3oom", which
        // becomes the body of the feedback email.
        var text = "code:$newStatus"
        if (data is String) {
            text += data
        }
        // Skipped while finishing. show is wrapped in a try because the window may already be
        // gone.
        if (!isFinishing) {
            val onDone: Message = Message.obtain(@SuppressLint("HandlerLeak")
            object : Handler() {
                override fun handleMessage(msg: Message) {
                    if (msg.arg1 == -1) {
                        AppActions.sendFeedbackEmail(this@VideoGeneratorActivity, text)
                    }
                }
            })
            val dialog = MessageDialog(
                this,
                AppStrings.dialogTitle,
                AppStrings.errorMessage,
                android.R.string.cancel,
                AppStrings.reportButton,
                onDone
            )
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun onTaskStarted() {
        startTask()
    }

    private fun onTaskInitializing() {
        // Indeterminate spinning with the preparing text stands in for progress until numeric
        // updates arrive.
        progressWheel?.spin()
        progressWheel?.setText(getString(AppStrings.preparingText))
        progressWheel?.visibility = View.VISIBLE
        playButton?.visibility = View.GONE
        cancelButton?.visibility = View.VISIBLE
        taskRunning = true
    }

    private fun updateProgress(progress: Int, data: Any?) {
        // Text data switches the wheel to spinning with that text. Without data, a higher
        // percentage stops the spin and draws an arc.
        if (data != null) {
            if (progressWheel?.isSpinning() != true) {
                progressWheel?.spin()
            }
            progressWheel?.setText(data.toString())
        } else if (progress > lastProgress) {
            if (progressWheel?.isSpinning() == true) {
                progressWheel?.stopSpinning()
            }
            lastProgress = progress
            progressWheel?.visibility = View.VISIBLE
            playButton?.visibility = View.GONE
            cancelButton?.visibility = View.VISIBLE
            // Maps a percentage to degrees: 25 gives 90 and 100 gives 360.
            progressWheel?.setProgress((progress * 1.0f / 100 * 360).toInt())
            progressWheel?.setText("$progress%")
            taskRunning = true
        }
    }

    private fun showInterstitialAd() {
        logBuilder?.append(" showInterstitialAd()$isVisible")
        if (isVisible) {
            InterstitialAd.showIfReady()
        }
    }

    /**
     * Reuses the activity's own launch intent with all its extras, retargeted to the service with
     * ACTION_START. This changes the intent returned by getIntent as well.
     */
    private fun startTask() {
        AppLog.debugWithTag("VideoGenerator", "startTask()")
        if (serviceClass != null) {
            val startIntent = intent
            startIntent.setClass(this, serviceClass!!)
            startIntent.action = "ACTION_START"
            startServiceSafely(startIntent)
        }
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; once
     * it is collected, messages are dropped. The Message's what, arg1 and obj become status,
     * progress and data.
     */
    private class CallbackHandler(callback: VideoGeneratorActivity?) : Handler() {
        private val activityRef: WeakReference<VideoGeneratorActivity?> = WeakReference(callback)
        public override fun handleMessage(msg: Message) {
            val callback = activityRef.get()
            callback?.onStatusChanged(msg.what, msg.arg1, msg.obj)
        }
    }

    /**
     * A single shared listener, used by showHomeDialog, that only dismisses the dialog it is
     * attached to.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        public override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
