/*
 * Plays the single video named by the launching intent in a VideoView with standard media
 * controls, and offers delete, share and send actions plus a banner ad. onCreate wires the view,
 * the controller and a reusable delete-confirmation dialog. onResume then loads the URI and starts
 * playback, closing the screen when the intent carried no URI.
 */
package app.gallery

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ads.BannerAd
import app.callback.Callback
import app.ui.dialog.MessageDialog
import app.util.ContentUtils
import app.util.PhotoShareUtils

open class VideoActivity : AppCompatActivity(), Callback {
    private var videoUri: Uri? = null
    private lateinit var confirmDialog: MessageDialog
    private  lateinit var vv: VideoView
    /**
     * Created empty in onCreate and passed to shareVideo as the share text.
     */
    private lateinit var shareText: StringBuilder
    private var bannerHelper: BannerAd? = null

    private fun showDeleteDialog(){
        // Replaces the message given to the dialog at construction with the delete_prompt string
        // before showing it.
        val text =  getString(GalleryStrings.delete_prompt,"")
        confirmDialog.setMessage(text)
        confirmDialog.show()
    }

    fun onBtnClick(view: View) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GalleryLayouts.activity_video)
        this.shareText = StringBuilder()

        val toolbar = findViewById<Toolbar>(GalleryIds.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            val actionBar = supportActionBar!!
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        val intent = intent
        videoUri = intent.data
        vv = findViewById<VideoView>(GalleryIds.local_vv)

        val mediaController: MediaController = object : MediaController(this) {
        }
        mediaController.setMediaPlayer(vv)
        vv.setMediaController(mediaController)

        // Handler() binds to the main looper here because onCreate runs on that thread. A positive
        // reply deletes the video, and only a successful delete refreshes the gallery and closes
        // this screen.
        val message = Message.obtain(object : Handler() {
            override fun handleMessage(response: Message) {
                if (response.arg1 == DialogInterface.BUTTON_POSITIVE) { // ok
                    if (ContentUtils.deleteMedia(videoUri)) {
                        GalleryActivity2.requestRefresh(true)
                        finish()
                    }
                }
            }
        })

        confirmDialog = MessageDialog(this,
            GalleryStrings.delete_dialog_title,
            GalleryStrings.delete_dialog_message,
            android.R.string.cancel, android.R.string.ok, message)

        initBannerHelper()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val menuInflater = getMenuInflater()
        menuInflater.inflate(FileNameGenerator.menu_media, menu)
        return true
    }

    override fun onDestroy() {
        bannerHelper?.let {
            it.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        if (id == android.R.id.home) {
            finish()
        } else if (id == GalleryIds.action_delete) {
            // Without a URI the delete action is ignored, so the dialog is only shown when there
            // is something to delete.
            if (videoUri != null) showDeleteDialog()
        } else if (id == GalleryIds.action_share) {
            // shareVideo does nothing here unless a subclass overrides it.
            shareVideo(this, videoUri, shareText)
        } else if (id == GalleryIds.action_send) {
            PhotoShareUtils.sharePhoto(this, videoUri!!, "video/*")
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Runs on every return to the foreground, so the URI is reloaded and playback starts again
     * each time; onCancel is empty unless a subclass overrides it.
     */
    override fun onResume() {
        super.onResume()
        onCancel()
        if (videoUri != null) {
            vv.setVideoURI(videoUri)
            vv.start()
        } else {
            finish()
        }
    }

    override fun onConfirm() {}
    override fun onCancel() {}
    protected open fun shareVideo(
        activity: Activity,
        videoUri: Uri?,
        videoText: StringBuilder
    ) {
    }

    private fun initBannerHelper() {
        bannerHelper = BannerAd(this, findViewById<ViewGroup>(GalleryIds.ad_container))
    }
}
