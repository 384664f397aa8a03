/*
 * Plays a video in an overlay view that has a tap-to-pause video surface, a play button, a
 * draggable progress bar and an info label. playVideo shows the view, passes its measured size to
 * GradientCatalog on the next layout pass, and starts playback once the player is prepared. A
 * Timer then posts progress updates to the UI thread about once per percent of the duration.
 * stop() cancels the timer, stops playback, hides the view and opens a 500 ms window in which
 * playVideo is ignored. The active flag blocks repeated starts and makes late prepare callbacks
 * return early.
 */
package app.video.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import app.log.AppLog
import app.util.FileUtils
import app.util.FormatUtils
import app.util2.CrashReporter
import app.collage.catalog.GradientCatalog
import app.main.playback.video.LayoutIds
import app.main.playback.video.ViewIds
import c.h.a.d.media.VideoInfo
import app.video.progress.ProgressBarView
import java.util.Timer
import java.util.TimerTask

/**
 * Full-screen overlay player. playVideo shows it and starts playback, stop() hides it, and
 * bindVideoModel should run first so the layout pass has a real aspect ratio.
 */
class VideoPlayerContainer(context: Context) : LinearLayout(context) {
    /**
     * Wall-clock milliseconds of the last stop(); playVideo calls arriving 500 ms or less after it
     * return early.
     */
    private var lastStopTime: Long = 0
    private var active: Boolean = false

    private var container: ViewGroup? = null
    private var videoView: VideoView? = null
    private var progressBar: ProgressBarView? = null
    private var label: TextView? = null
    private var playButton: ImageView? = null
    /**
     * Width divided by height, set by bindVideoModel. It stays 0 until that runs, and the layout
     * pass passes on whatever value is here.
     */
    private var aspectRatio: Float? = 0f

    private var progressTimer: Timer? = null
    /**
     * Total length in milliseconds, set in onPrepared and used for both seeking and the progress
     * percentage; it is 0 before preparation.
     */
    private var duration: Int = 0

    init {
        LayoutInflater.from(context).inflate(LayoutIds.view_video_player, this, true)

        container = findViewById(ViewIds.video_container)

        videoView = findViewById(ViewIds.video_view)

        progressBar = findViewById(ViewIds.progress_bar)

        label = findViewById(ViewIds.video_info)
        playButton = findViewById(ViewIds.play_btn)

        playButton?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    if (videoView != null && !videoView!!.isPlaying) {
                        videoView?.start()
                        playButton?.visibility = View.GONE
                    }
                }
            })

        // The bar reports a percent from 0 to 100 when a drag ends; seeking then leaves playback
        // paused with the play button shown.
        progressBar?.listener = { progress ->
            seekToPercent(progress)
        }

        // Every touch event is consumed and turned into a click, so the click listener below
        // handles pausing for down, move and up events alike.
        videoView?.setOnTouchListener(
            object : OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    videoView?.callOnClick()
                    return true
                }
            })

        videoView?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    if (videoView != null && videoView!!.isPlaying) {
                        videoView?.pause()
                        playButton?.visibility = View.VISIBLE
                    }
                }
            })

        val backButton = findViewById<View>(ViewIds.back_btn)
        backButton.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    stop()
                }
            })
    }

    /**
     * For example, 25 percent of a 60000 ms video seeks to 0.25 × 60000 = 15000 ms.
     */
    private fun seekToPercent(percent: Int) {
        videoView?.seekTo((percent * 1.0f / 100.toFloat() * duration).toInt())
        videoView?.pause()
        playButton?.visibility = View.VISIBLE
    }

    val isActive: Boolean
        get() = active

    fun playVideo(uri: Uri?) {
        AppLog.debugWithTag("VideoPlayerContainer", "playVideo()")
        // For example, after a stop at t=1000 ms, a call at t=1400 returns early, while one at
        // t=1600 proceeds.
        if (active || System.currentTimeMillis() - lastStopTime <= 500) {
            return
        }
        // With a null uri the view stays hidden and inactive.
        if (uri != null) {
            visibility = View.VISIBLE
            active = true

            progressBar?.setProgress(0)

            // Waits for the first layout after the view becomes visible, so width and height are
            // measured. GradientCatalog.applyGradient receives the full width, 70% of the height,
            // the aspect ratio and the inner container.
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)

                        AppLog.debugWithTag("VideoPlayerContainer", "onGlobalLayout() width:" + width + " height:" + height)
                        GradientCatalog.applyGradient(
                            this@VideoPlayerContainer, width.toFloat(),
                            height * 0.7f,
                            aspectRatio!!,
                            container)
                    }
                })

            videoView?.setVideoURI(uri)
            videoView?.setOnCompletionListener(
                object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mediaPlayer: MediaPlayer) {
                        playButton?.visibility = View.VISIBLE
                    }
                })
            videoView?.setOnPreparedListener(
                object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer) {
                        // A prepare that completes after stop() returns here, so a hidden player
                        // does not start.
                        if (!this@VideoPlayerContainer.isActive) {
                            return
                        }
                        AppLog.debugWithTag("VideoPlayerContainer", "onPrepared()")

                        videoView?.start()

                        playButton?.visibility = View.GONE

                        duration = if (videoView != null) videoView!!.duration else 0

                        // one tick per percent of the video
                        val amountToUpdate = duration / 100

                        AppLog.debugWithTag("VideoPlayerContainer", "amountToUpdate:" + amountToUpdate + "mp width:" + mp.videoWidth)

                        // For example, a 60000 ms video gives a 600 ms period, about 100 updates.
                        // Videos shorter than 100 ms give 0, so no timer runs and the case is only
                        // reported.
                        if (amountToUpdate > 0) {
                            // Cancelling any earlier timer first keeps at most one running if
                            // prepare fires again.
                            progressTimer?.cancel()
                            progressTimer = Timer()
                            progressTimer?.schedule(object : TimerTask() {
                                override fun run() {
                                    // TimerTask runs on a background thread, so reading the
                                    // position and setting progress are posted to the view's UI
                                    // thread.
                                    videoView?.post(object : Runnable {
                                        override fun run() {
                                            progressBar?.setProgress((videoView!!.currentPosition.toFloat() * 100f / duration).toInt())
                                        }
                                    })
                                }
                            }, amountToUpdate.toLong(), amountToUpdate.toLong())
                        } else {
                            CrashReporter.logMessage("VideoPlayerContainer amountToUpdate <= 0")
                        }
                    }
                })
        }
    }

    fun stop() {
        progressTimer?.cancel()
        progressTimer = null
        videoView?.stopPlayback()
        visibility = View.GONE
        // Progress is reset to 0 so the next playback starts from an empty bar.
        progressBar?.setProgress(0)
        // Starts the 500 ms window checked in playVideo.
        lastStopTime = System.currentTimeMillis()
        active = false
    }

    /**
     * For example, 1920×1080 gives aspectRatio ≈ 1.778, and the label shows the dimensions as
     * floats: "1920.0x1080.0". A height of 0 gives an infinite or NaN ratio.
     */
    fun bindVideoModel(videoModel: VideoInfo, uri: Uri?) {
        val videoWidth = videoModel.width.toFloat()
        val videoHeight = videoModel.height.toFloat()
        aspectRatio = videoWidth / videoHeight
        label?.text = FormatUtils.formatTime(videoModel.durationMs) + "  " + videoWidth + "x" + videoHeight + "   " + FileUtils.getFormattedSize(uri)
    }
}
