/*
 * Runs a background generation service and then shows the video it produces. onCreate reads the
 * service class and output path from the launch intent and sends the service a connect intent that
 * carries a Messenger. Status replies come back through StatusHandler into onStatusChanged, which
 * moves the screen between initializing, progress, done and error states. Once generation is done,
 * the screen shows a thumbnail, file details and extra menu items, and the video plays in a
 * VideoView while a Timer drives a ProgressTask. Every service intent passes through callService,
 * which drops it once isServiceDone is set; isGenerating decides whether leaving the screen asks
 * for confirmation first.
 */
package com.velsavex.corevideo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.support.PreviewHelper;
import com.velsavex.corephoto.view.AppAlertDialog;
import com.velsavex.corevideo.model.VideoModel;
import com.velsavex.corevideo.view.ProgressWheel;
import com.velsavex.corevideo.view.progress.PlayProgressView;
import com.velsavex.corevideo.util.DurationFormatter;
import com.velsavex.corevideo.util.MediaInfoReader;
import com.xcsz.module.ads.BannerAd2;
import com.xcsz.module.ads.InterstitialAds;
import com.xcsz.module.base.Preferences;
import com.xcsz.module.base.ui.BusyIndicator;
import com.xcsz.module.base.log.Logger;
import com.xcsz.module.base.premium.PremiumCheck;
import com.xcsz.module.share.ShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;

public class VideoGenerator extends AppCompatActivity implements BusyIndicator {
    protected static final String TAG = "VideoGenerator";
    /**
     * Playback progress bar; stopVideo resets it to 0 each time playback ends.
     */
    PlayProgressView playPb;
    /**
     * Created when a playback is prepared; stopVideo and onStop cancel it and set it to null, so a
     * later playback starts a fresh Timer.
     */
    Timer mTimer;
    private ProgressWheel generatingPb;
    private VideoView videoPlayVv;
    private View videoPlayerLl;
    private ImageButton videoPlayIb;
    private Button runBgBtn;
    private ImageView videoThumbIv;
    private Button feedbackBtn;
    /**
     * Read from the launch intent. When it is null, onCreate finishes the activity, and every
     * helper that builds a service intent does nothing.
     */
    private Class<?> serviceClass;
    /**
     * Wraps a StatusHandler. It is attached to the connect, cancel and disconnect intents so the
     * service can post status messages back to this activity.
     */
    private Messenger inMessenger;
    private String outputPath;
    private StringBuilder logInfo;
    /**
     * Highest percentage shown so far. onTaskProcess ignores updates at or below it, so the wheel
     * never moves backward; since it starts at 0, a 0% update changes nothing.
     */
    private int curProgress;
    /**
     * Set by the initialize and progress handlers and cleared by the done, error and audio-error
     * handlers; abortToStack and abortToHome ask for confirmation only while it is true.
     */
    private boolean isGenerating;
    /**
     * True only between onResume and onPause; onTaskDone uses it to decide whether to cancel the
     * notification.
     */
    private boolean isVisible;
    /**
     * Once true, callService drops every later intent, including cancel and disconnect.
     * onPrepareOptionsMenu also uses it to reveal the finished-state menu items.
     */
    private boolean isServiceDone;
    private boolean isPlaying;
    /**
     * Paired with the 500 ms check in handleBtnClick: a play tap that lands within 500 ms of a
     * stop is ignored.
     */
    private long videoStopTime;
    private BannerAd2 myRectAd;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable; messages that arrive after the activity is collected are dropped.
     */
    private static class StatusHandler extends Handler {
        WeakReference<VideoGenerator> generatorRef;

        StatusHandler(VideoGenerator generator) {
            generatorRef = new WeakReference<>(generator);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoGenerator generator = generatorRef.get();
            if (generator != null) {
                generator.onStatusChanged(msg.what, msg.arg1, msg.obj);
            }
        }
    }

    /**
     * Replays a status carried by a notification intent. Any status other than 2 also marks the
     * service done. The default of 100 matches no case in onStatusChanged, so no handler runs, yet
     * isServiceDone still becomes true.
     */
    private void checkNotiIntent(Intent pIntent) {
        boolean isFromNoti = pIntent.getBooleanExtra("INTENT_FROM_NOTI", false);
        int notiStatus = pIntent.getIntExtra("INTENT_SERVICE_STATUS", 100);
        Logger.debug(TAG, "checkNotiIntent() isFromNoti:" + isFromNoti + " notiStatus:" + notiStatus);
        if (isFromNoti) {
            onStatusChanged(notiStatus, 0, null);
            if (notiStatus != 2) {
                isServiceDone = true;
            }
        }
    }

    /**
     * Asks the service to stop its work. Because it goes through callService, the request is
     * silently dropped once the service has reported a final state.
     */
    private void cancelTask() {
        if (serviceClass != null) {
            Intent service = new Intent(this, serviceClass);
            service.putExtra("INTENT_MESSENGER", inMessenger);
            service.setAction("ACTION_CANCEL");
            callService(service);
        }
    }

    /**
     * Returns early when outputPath is null. For a 12000 ms clip, amountToUpdate is 120, so the
     * timer first fires after 120 ms and then every 120 ms, about 100 ticks across the clip. A
     * clip shorter than 100 ms gives 0, and no timer is created.
     */
    private void playVideo() {
        Logger.debug(TAG, "playVideo()");

        if (outputPath == null)
            return;

        cancelNoti();
        videoPlayerLl.setVisibility(View.VISIBLE);

        isPlaying = true;
        videoPlayVv.setVideoPath(outputPath);
        videoPlayVv.setOnCompletionListener(mp -> {

        });
        videoPlayVv.setOnPreparedListener(mp -> {
            // If stopVideo runs before the player is ready, isPlaying is already false, so a late
            // prepare callback does not start playback.
            if (!isPlaying)
                return;
            Logger.debug(TAG, "onPrepared()");
            videoPlayVv.start();

            int totalDuration = videoPlayVv.getDuration();
            int amountToUpdate = (int) (totalDuration / 100);
            Logger.debug(TAG, "amountToUpdate:" + amountToUpdate + "mp width:" + mp.getVideoWidth());
            if (amountToUpdate > 0) {
                mTimer = new Timer();
                mTimer.schedule(new ProgressTask(VideoGenerator.this, amountToUpdate, totalDuration), amountToUpdate, amountToUpdate);
            } else {
                Crashlytics.log(TAG + " amountToUpdate <= 0");
            }
        });
    }

    /**
     * Cancels the timer before stopping playback, so no progress tick runs against a stopped
     * player. It then hides the player and records the stop time used to debounce the play button.
     */
    private void stopVideo() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        videoPlayVv.stopPlayback();
        videoPlayerLl.setVisibility(View.GONE);
        playPb.setProgress(0);
        videoStopTime = System.currentTimeMillis();
        isPlaying = false;
    }

    /**
     * Removes the notification with id 123, skipping the call if the system service is
     * unavailable.
     */
    private void cancelNoti() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(123);
    }

    /**
     * Every service intent goes through here. Once isServiceDone is true, nothing more is sent.
     * Any exception from startService is logged to Crashlytics and swallowed, so the screen stays
     * open.
     */
    private void callService(Intent pIntent) {
        Logger.debug(TAG, "callService() isServiceDone:" + isServiceDone);
        if (!isServiceDone) {
            try {
                startService(pIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Sent once from onCreate so the service learns where to post status. If checkNotiIntent has
     * already marked the service done, this intent is dropped.
     */
    private void connectService() {
        if (serviceClass != null) {
            Intent service = new Intent(this, serviceClass);
            service.putExtra("INTENT_MESSENGER", inMessenger);
            service.setAction("ACTION_CONNECT");
            callService(service);
        }
    }

    /**
     * Sent from onDestroy so the service stops using this activity's messenger. Like the other
     * intents, it is skipped once the service has finished.
     */
    private void disconnectService() {
        if (serviceClass != null) {
            Intent service = new Intent(this, serviceClass);
            service.putExtra("INTENT_MESSENGER", inMessenger);
            service.setAction("ACTION_DISCONNECT");
            callService(service);
        }
    }

    /**
     * While a video is playing, back only stops playback; the next back press leaves the screen
     * through abortToStack.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onBackPressed() {
        if(isPlaying) {
            stopVideo();
        } else {
            abortToStack();
        }
    }

    /**
     * While generating, shows a confirmation dialog whose one-off Handler reads the pressed button
     * from arg1. The positive button cancels the task and closes the screen; the negative button
     * leaves everything running. When not generating, back behaves as usual.
     */
    @SuppressLint("HandlerLeak")
    private void abortToStack() {
        if (isGenerating) {
            Message msg = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.arg1) {
                        case AlertDialog.BUTTON_POSITIVE:
                            cancelTask();
                            finish();
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            break;
                    }
                }
            });
            new AppAlertDialog(this, R.string.title_warning, R.string.str_quit_without_saving, android.R.string.cancel, android.R.string.ok, msg).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same confirmation flow as abortToStack, but closing returns RESULT_OK with
     * INTENT_DONE_TO_FINISH set to true to the calling activity, whether or not a dialog was
     * needed.
     */
    private void abortToHome() {
        Logger.debug(TAG, "abortToHome()");
        if (isGenerating) {
            Message msg = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.arg1) {
                        case AlertDialog.BUTTON_POSITIVE:
                            cancelTask();
                            Intent intent = new Intent();
                            intent.putExtra("INTENT_DONE_TO_FINISH", true);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            break;
                    }
                }
            });
            new AppAlertDialog(this, R.string.title_warning, R.string.str_quit_without_saving, android.R.string.cancel, android.R.string.ok, msg).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void initAdv() {
        myRectAd = new BannerAd2(this, (ViewGroup) findViewById(R.id.adv_ll), false);
    }

    /**
     * Shared by layout buttons (through onBtnClick) and menu items (through
     * onOptionsItemSelected), and dispatches on the view or item id.
     */
    private void handleBtnClick(int pRes) {
        if (pRes == R.id.video_play_ib) {
            if (isPlaying || System.currentTimeMillis() - videoStopTime <= 500) { // to avoid stop and hitting on button at same time
                // do nothing
            } else {
                playVideo();
            }
        } else if (pRes == R.id.run_bg_btn) {
            // Opens the home screen without finishing this activity, so generation continues in
            // the service while the user is away.
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else if (pRes == R.id.menu_home) {
            abortToHome();
        } else if (pRes == android.R.id.home) {
            abortToStack();
        } else if (pRes == R.id.btn_save) {
            Toast toast = Toast.makeText(this, getString(R.string.str_saved_to, outputPath), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (pRes == R.id.btn_info) {
            DurationFormatter.showInfo(this, new File(outputPath), logInfo);
        } else if (pRes == R.id.menu_share) {
            ShareHelper.share(this, new File(outputPath), "video/*");
        } else {
            ShareHelper.shareVia(this, pRes, new File(outputPath), "video/*");
        }
    }

    public void onBtnClick(View pV) {
        handleBtnClick(pV.getId());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the messenger must exist before connectService attaches it.
        // checkNotiIntent runs before connectService, so a finished state carried by a
        // notification suppresses the connect intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_generator);

        logInfo = new StringBuilder(TAG);

        Logger.debug(TAG, "onCreate() taskId:" + getTaskId() + " " + this);

        inMessenger = new Messenger(new StatusHandler(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        generatingPb = findViewById(R.id.generating_pb);
        videoPlayIb = findViewById(R.id.video_play_ib);
        videoThumbIv = findViewById(R.id.video_thumb_iv);
        videoPlayVv = findViewById(R.id.video_play_vv);
        playPb = findViewById(R.id.play_pb);
        videoPlayerLl = findViewById(R.id.video_player_ll);
        feedbackBtn = findViewById(R.id.feedback_btn);

        // Runs once: it removes itself on the first layout, then sizes the wheel as a square of
        // 0.618 times the parent's smaller side. For example, a 1080x1500 parent gives 667 px. If
        // the parent has not been measured (size 0), 500 px is used.
        generatingPb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                generatingPb.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = ((View) generatingPb.getParent()).getWidth();
                int height = ((View) generatingPb.getParent()).getHeight();

                int w = (int) (0.618 * Math.min(width, height));
                if (w == 0)
                    w = 500;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) generatingPb.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = w;
                generatingPb.setLayoutParams(layoutParams);

                Logger.debug(TAG, " width:" + width + " height:" + height);
            }
        });
        // Turns any touch on the player into a click, which stops playback. It returns false so
        // the VideoView still receives the touch event.
        videoPlayVv.setOnTouchListener((v, event) -> {
            videoPlayVv.callOnClick();
            return false;
        });
        videoPlayVv.setOnClickListener(v -> stopVideo());
        videoPlayerLl.setOnClickListener(v -> stopVideo());
        runBgBtn = findViewById(R.id.run_bg_btn);

        Intent intent = getIntent();
        serviceClass = (Class<?>) intent.getSerializableExtra("INTENT_SERVICE_CLASS");
        outputPath = intent.getStringExtra("INTENT_OUT_PATH");
        Logger.debug(TAG, "serviceClass:" + serviceClass + " pOutputPath:" + outputPath);
        Crashlytics.log("serviceClass:" + serviceClass);
        // Without a service class there is nothing to drive, so the screen logs the intent and
        // closes before any service call or ad setup.
        if (serviceClass == null) {
            Crashlytics.log(intent.toString());
            Crashlytics.logException(new RuntimeException("serviceClass is null"));
            finish();
            return;
        }

        ((TextView) findViewById(R.id.photo_path_tv)).setText(outputPath);

        checkNotiIntent(intent);

        connectService();

        initAdv();

        // Premium users get the ad container hidden after the banner is created.
        if (PremiumCheck.isPremium() && findViewById(R.id.adv_ll) != null) {
            findViewById(com.velsavex.corephoto.R.id.adv_ll).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_video_generator, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        // Disconnects before tearing down the ad, while the messenger is still valid; the
        // disconnect is skipped if the service already finished.
        disconnectService();

        if (findViewById(R.id.adv_ll) != null)
            ((ViewGroup) findViewById(R.id.adv_ll)).removeAllViews();
        if (myRectAd != null)
            myRectAd.destroy();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Crashlytics.log("onNewIntent()");
        Logger.debug(TAG, "onNewIntent()");
        checkNotiIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int pid = item.getItemId();
        handleBtnClick(pid);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        Logger.debug(TAG, "onPause()");
    }

    /**
     * The home, info and share items appear only after the service is done. onTaskDone calls
     * invalidateOptionsMenu so this runs again. Share additionally depends on a stored preference
     * being 0.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isServiceDone) {
            if (menu.findItem(R.id.menu_home) != null)
                menu.findItem(R.id.menu_home).setVisible(true);
            if (menu.findItem(R.id.btn_info) != null)
                menu.findItem(R.id.btn_info).setVisible(true);
            if (menu.findItem(R.id.menu_share) != null) {
                if (Preferences.getInstance().getInt("", 0) == 0)
                    menu.findItem(R.id.menu_share).setVisible(true);
                else
                    menu.findItem(R.id.menu_share).setVisible(false);
            }
        } else {
            if (menu.findItem(R.id.menu_home) != null)
                menu.findItem(R.id.menu_home).setVisible(false);
            if (menu.findItem(R.id.btn_info) != null)
                menu.findItem(R.id.btn_info).setVisible(false);
            if (menu.findItem(R.id.menu_share) != null)
                menu.findItem(R.id.menu_share).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug(TAG, "onRestoreInstanceState()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any busy overlay left visible from before the activity went to the background.
        hideBusyLayer();
        isVisible = true;
        Logger.debug(TAG, "onResume()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(TAG, "onSaveInstanceState()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
    }

    /**
     * Maps service status codes to handlers: -1 to error, 5 to done, 0 to idle, 2 to progress, 1
     * to initialize, and -2 to audio error. Any other code is ignored.
     */
    public void onStatusChanged(int what, int arg1, Object obj) {
        switch (what) {
            case -1:
                onTaskError(obj);
                break;
            case 5:
                onTaskDone();
                break;
            case 0:
                onTaskIdle();
                break;
            case 2:
                onTaskProcess(arg1, obj);
                break;
            case 1:
                onTaskInitialize();
                break;
            case -2:
                onAudioError();
                break;
        }
    }

    /**
     * Puts the screen in the same final state as onTaskError. Because isGenerating is now false,
     * pressing OK calls onBackPressed, which leaves the screen without a second prompt unless a
     * video is playing.
     */
    private void onAudioError() {
        isServiceDone = true;
        videoPlayIb.setVisibility(View.GONE);
        generatingPb.setVisibility(View.GONE);
        runBgBtn.setVisibility(View.GONE);
        feedbackBtn.setVisibility(View.VISIBLE);
        isGenerating = false;

        Message msg = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case AlertDialog.BUTTON_POSITIVE:
                        VideoGenerator.this.onBackPressed();
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        break;
                }
            }
        });
        new AppAlertDialog(VideoGenerator.this, R.string.title_warning, R.string.str_remove_audio_restart, android.R.string.cancel, android.R.string.ok, msg).show();
    }

    private void onTaskDone() {
        isServiceDone = true;
        Logger.debug(TAG, "onTaskDone() isVisible:" + isVisible + " pOutputPath:" + outputPath);
        // When the activity is in the background, the notification stays in place; it is cleared
        // only when the finished result is already on screen.
        if (isVisible) {
            cancelNoti();
        }
        videoPlayIb.setVisibility(View.VISIBLE);
        generatingPb.setVisibility(View.GONE);
        runBgBtn.setVisibility(View.GONE);

        // A thumbnail failure is only printed, and the rest of the done handling continues.
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(outputPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            videoThumbIv.setVisibility(View.VISIBLE);
            videoThumbIv.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        VideoModel videoModel = MediaInfoReader.readInfo(this, outputPath, logInfo);
        TextView photoInfoTv = findViewById(R.id.photo_info1_tv);
        int width = (int) videoModel.width;
        int height = (int) videoModel.height;
        // If the metadata reports zero width or height, the info text, preview and menu refresh
        // are skipped and the feedback button keeps its current visibility. The interstitial ad is
        // still shown.
        if (width != 0 && height != 0) {
            photoInfoTv.setText(DurationFormatter.formatDuration(videoModel.duration) + "  " + width + "x" + height + "   " + FileScanner.formatFileSize(new File(outputPath).length()));

            feedbackBtn.setVisibility(View.GONE);

            if (!PremiumCheck.isPremium()) {
                PreviewHelper.showPreview(this, (ViewStub) findViewById(R.id.video_preview_vs));
            }

            invalidateOptionsMenu();
        }

        isGenerating = false;

        showInterstitialAd();
    }

    private void showInterstitialAd() {
        InterstitialAds.show();
    }

    /**
     * A String payload from the service replaces the default error text; any other payload,
     * including null, falls back to str_error_process.
     */
    private void onTaskError(Object obj) {
        isServiceDone = true;
        videoPlayIb.setVisibility(View.GONE);
        generatingPb.setVisibility(View.GONE);
        runBgBtn.setVisibility(View.GONE);
        feedbackBtn.setVisibility(View.VISIBLE);
        isGenerating = false;

        String msg = getString(R.string.str_error_process);
        if (obj instanceof String)
            msg = (String) obj;
        new AppAlertDialog(this, getString(R.string.title_warning), msg, getString(android.R.string.ok)).show();
    }

    /**
     * A non-null obj switches the wheel to spinning mode with that text and leaves curProgress
     * unchanged. A null obj is treated as a percentage: for example, 45 sets the arc to 162 of 360
     * degrees and the label to "45%".
     */
    private void onTaskProcess(Integer pArg1, Object obj) {
        if (obj != null) {
            if (!generatingPb.isSpinning()) {
                generatingPb.spin();
            }
            generatingPb.setText(obj.toString());
        } else {
            if (pArg1 > curProgress) {
                if (generatingPb.isSpinning()) {
                    generatingPb.stopSpinning();
                }

                curProgress = pArg1;
                generatingPb.setVisibility(View.VISIBLE);
                videoPlayIb.setVisibility(View.GONE);
                runBgBtn.setVisibility(View.VISIBLE);
                generatingPb.setProgress((int) ((pArg1 * 1.0f / 100.0f) * 360));
                generatingPb.setText(pArg1 + "%");
                isGenerating = true;
            }
        }
    }

    /**
     * Shows an indeterminate spinner until the first percentage update arrives, at which point
     * onTaskProcess stops the spinning.
     */
    private void onTaskInitialize() {
        generatingPb.spin();
        generatingPb.setText(getString(R.string.initializing));
        generatingPb.setVisibility(View.VISIBLE);
        videoPlayIb.setVisibility(View.GONE);
        runBgBtn.setVisibility(View.VISIBLE);
        isGenerating = true;
    }

    /**
     * An idle reply from the service is treated as a request to begin generating.
     */
    private void onTaskIdle() {
        startTask();
    }

    /**
     * Reuses the launch intent, changing it in place, so all of its extras, including
     * INTENT_OUT_PATH, reach the service with ACTION_START. Unlike the other service intents, no
     * messenger extra is added here.
     */
    private void startTask() {
        if (serviceClass != null) {
            Intent service = getIntent();
            service.setClass(this, serviceClass);
            service.setAction("ACTION_START");
            callService(service);
        }
    }

    /**
     * Both busy-layer methods look up busy_pb on each call and do nothing if the layout lacks it.
     */
    @Override
    public void showBusyLayer() {
        if (findViewById(R.id.busy_pb) != null)
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBusyLayer() {
        if (findViewById(R.id.busy_pb) != null)
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        // Cancels only the progress timer; playback and isPlaying are left as they are, so the
        // progress bar stops advancing while the screen is hidden.
        super.onStop();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        Logger.debug(TAG, "onStop()");
    }

}
