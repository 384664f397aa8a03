/*
 * Runs one video-generation job in a started Android service and reports its outcome.
 * onStartCommand dispatches four intent actions: connect and disconnect attach or drop a client
 * Messenger, start launches a worker thread, and cancel stops the job. The worker runs
 * actionProcess, which takes a wake lock, reads the job through initParams, and then calls the
 * subclass hooks processVideo and finalizeVideo. Its finally block publishes and checks the
 * output, updates the notification and the client, deletes the output on failure and stops the
 * service. The shared status field records how far the job got and drives every reporting method.
 */
package c.h.a.d.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import app.base.AppStrings;
import app.base.DrawableIds;
import c.h.a.d.media.AudioModel;
import c.h.a.d.media.VideoInfo;
import app.base.service.draft.DraftModel;
import app.media.util.NotificationUtils;
import app.media.util.VideoUtils;
import app.media.util.WakeLockUtils;
import app.util2.CrashReporter;
import app.util2.EventTracker;
import app.base2.ActivityRefs;
import app.log.AppLog;
import app.util.ContentUtils;
import app.util.FileUtils;
import app.util.FormatUtils;
import app.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseProcessService extends Service
{
    protected DraftModel params;
    protected AudioModel audioModel;
    /**
     * True when the job writes straight to a file path taken from the params. Such jobs get no
     * foreground or result notification and send nothing to the client.
     */
    protected boolean directOutput;
    protected String resultMessage;
    protected int videoProgressSpan;
    protected Uri outputUri;
    // 1 started, 2 processing, 4 cancelled, 5 done, negative values are errors
    protected int status;
    protected StringBuilder logBuilder;
    protected int videoWidth;
    protected int videoHeight;

    /**
     * Created anew on each start action. It is shut down with shutdownNow on cancel and at the end
     * of the job, which interrupts any running tasks.
     */
    protected volatile ExecutorService executor;
    protected Thread workerThread;
    /**
     * Volatile because the main thread sets it on cancel while the worker thread reads it to tell
     * a cancel apart from an error.
     */
    private volatile boolean cancelled;
    private int progress;


    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private long lastNotifyTime;
    private Messenger clientMessenger;

    /**
     * Returns null, so the service cannot be bound. A client talks to it through the Messenger
     * sent with ACTION_CONNECT instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();
        logBuilder = new StringBuilder();
        logBuilder.append("BaseService").append(":");
        boolean writeGranted = PermissionUtils.hasStoragePermission(this);
        String availableSpace = FormatUtils.formatFileSize(FileUtils.getAvailableSpace());
        logBuilder.append(" isWriteGranted:").append(writeGranted);
        logBuilder.append(" freeSpace:").append(availableSpace);
        CrashReporter.logMessage("OnCreate()");
        // The channel is created first because the builder is tied to its id. setOnlyAlertOnce
        // keeps the many progress updates from alerting again.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = NotificationUtils.createNotificationChannel(notificationManager);
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setChannelId(channelId);
        notificationBuilder.setOnlyAlertOnce(true);
        status = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debugWithTag("BaseService", " onStartCommand()");
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            AppLog.debugWithTag("BaseService", "  Action:" + action);
            CrashReporter.logMessage(" action:" + action);
            String actionI = action;
            switch (actionI) {
                case "ACTION_CONNECT":
                    // The connect intent must carry extras with this key, or this call throws.
                    // Status is sent at once so that a client attaching mid-job sees the current
                    // state.
                    clientMessenger = (Messenger) intent.getExtras().get("INTENT_MESSENGER");
                    sendProcessStatus();
                    break;

                case "ACTION_DISCONNECT":
                    clientMessenger = null;
                    break;

                case "ACTION_START":
                    cancelled = false;
                    executor = Executors.newCachedThreadPool();
                    workerThread = new Thread(() -> runProcess(intent));
                    workerThread.start();
                    break;

                case "ACTION_CANCEL":
                    cancelTask();
                    break;
            }

        }
        // With START_NOT_STICKY, the system does not recreate the service if its process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * The flag is raised before the shutdown. When the interrupt then makes the job throw, the
     * catch in actionProcess sees the flag and records status 4 instead of an error.
     */
    protected void cancelTask() {
        cancelled = true;
        if (executor != null) {
            executor.shutdownNow();
        }
    }


    /**
     * Points a tap on the notification at the generator activity, passing the output path and
     * status. With a null uri it returns early and leaves the builder unchanged.
     * FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing pending intent
     * rather than keeping stale ones.
     */
    private void setNotificationIntent(Uri fileUri, int status) {
        if (fileUri == null) {
            return;
        }

        Intent intent = new Intent(this, ActivityRefs.videoGeneratorActivity);
        intent.putExtra("INTENT_SERVICE_CLASS", this.getClass());
        intent.putExtra("INTENT_OUT_PATH", fileUri.toString());
        intent.putExtra("INTENT_FROM_NOTI", true);
        intent.putExtra("INTENT_SERVICE_STATUS", status);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = this.notificationBuilder;
        builder.setContentTitle(getString(AppStrings.appName));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(DrawableIds.iconRotate);
    }

    private void runProcess(Intent intent) {
        actionProcess(intent);
    }

    protected abstract void processVideo() throws Exception;

    protected abstract void finalizeVideo() throws Exception;

    protected abstract void releaseResources();

    /**
     * Status moves to 1 here, to 2 after processVideo, and to 5 after finalizeVideo. A throw
     * leaves it where it stood until a catch sets 4 or a negative code.
     */
    protected void actionProcess(Intent intent) {
        status = 1;
        sendProcessStatus();
        PowerManager.WakeLock wakeLock = null;
        VideoInfo videoInfo = null;
        try {
            wakeLock = WakeLockUtils.acquireWakeLock(this);
            initParams(intent);
            processVideo();
            status = 2;
            finalizeVideo();
            status = 5;
            executor.shutdownNow();
            AppLog.debugWithTag("BaseService", "Process done. curStatus:" + status);
        } catch (InterruptedException e) {
            e.printStackTrace();
            status = 4;
        } catch (Throwable e2) {
            e2.printStackTrace();
            executor.shutdownNow();
            AppLog.debugWithTag("BaseService", "isTaskCancelled:" + cancelled);
            if (cancelled) {
                status = 4;
            } else {
                // If status is already -4 when the failure arrives, that code is kept and paired
                // with the low-space message. Any other failure becomes -1 with the exception's
                // message.
                if (status == -4) {
                    resultMessage = "Error to process, there is not enough space on your device.";
                } else {
                    status = -1;
                    resultMessage = e2.getMessage();
                }
                reportError(e2);
            }
        } finally {
            AppLog.debugWithTag("BaseService", "actionProcess finally. curStatus:" + status);
            // Runs on every path, success or failure, before the output is touched.
            releaseResources();
            // Only a finished job that did not write straight to a file is published. An
            // IOException here turns a success into -3.
            if (status == 5
                    && !directOutput) {
                try {
                    outputUri = FileUtils.publishOutputUri(outputUri, logBuilder);
                    resultMessage = outputUri.toString();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    status = -3;
                    resultMessage = "Error to save your video file: "
                            + e3.getMessage();
                }
            }
            // Checked again after publishing, so a failed publish skips validation. An output that
            // does not parse as a valid video becomes -2.
            if (status == 5) {
                videoInfo = VideoUtils.parseVideo(this, outputUri, logBuilder);
                if (!VideoUtils.isValidVideo(videoInfo)) {
                    reportError(new RuntimeException("Output video not valid."));
                    status = -2;
                    resultMessage = "Error to parse the video file, please send this to us :)";
                }
            }
            // Removes the ongoing notification; the result notification then reuses id 123.
            stopForeground(true);
            showResultNotification(outputUri);
            sendProcessStatus();
            // Covers cancels as well as errors: any outcome other than 5 deletes whatever output
            // was made.
            if (status != 5) {
                AppLog.debugWithTag("BaseService", "Error/Cancel to process, file to be deleted.");
                if (outputUri != null) {
                    ContentUtils.deleteMedia(outputUri);
                }
            }
            logResult(status, videoInfo);
            WakeLockUtils.releaseWakeLock(wakeLock);
            if (executor != null) {
                executor.shutdownNow();
            }
            stopSelf();
        }

    }

    /**
     * Sends the accumulated log text and then the exception itself to the crash reporter, so the
     * report carries the job's context.
     */
    protected void reportError(Throwable e2) {
        String errMessage = e2.getMessage();
        logBuilder.append(" Message:").append(errMessage);
        CrashReporter.logMessage(logBuilder.toString());
        CrashReporter.reportException(e2);
    }

    /**
     * For direct output this only logs. Otherwise an attached client gets a Message with status in
     * what, progress in arg1 and the result text in obj. While status is 2 the notification is
     * also updated, throttled to gaps over 500 ms. Example: calls 200, 400 and 700 ms after the
     * last post skip, skip and then post.
     */
    protected void sendProcessStatus() {
        if (directOutput) {
            AppLog.debugWithTag("BaseService", "status:" + status + " progress:" + progress);
            return;
        }
        if (status != 2) {
            AppLog.debugWithTag("BaseService", "sendProcessStatus() curStatus:" + status + " mProgress:" + progress);
        }
        if (clientMessenger != null) {
            Message obj = Message.obtain(null, 123);
            obj.what = status;
            obj.arg1 = progress;
            obj.obj = resultMessage;
            try {
                clientMessenger.send(obj);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
        if (status == 2) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastNotifyTime > 500L) {
                notificationBuilder.setContentText("Video Processing " + progress + "%");
                notificationBuilder.setProgress(100, progress, false);
                notificationManager.notify(123, notificationBuilder.build());
                lastNotifyTime = currentTimeMillis;
            }
        }
    }

    /**
     * The value is shown in the notification as a share of a maximum of 100 and as a percent in
     * its text.
     */
    protected void setProgress(int progress) {
        this.progress = progress;
        sendProcessStatus();
    }

    /**
     * Called from initParams only for jobs that do not write directly, so the service is in the
     * foreground before the long work starts.
     */
    private void startForegroundNotification(Uri uri) {
        setNotificationIntent(uri, 2);
        NotificationCompat.Builder builder = notificationBuilder;
        builder.setSound(null);
        builder.setContentText("Video Processing");
        startForeground(123, notificationBuilder.build());
    }

    private void logResult(int status, VideoInfo result) {
        // Example: status -3 gives Generated_error_3 and status 5 gives Generated_5.
        String resultEventName = status < 0 ? "Generated_error_" + (-status) : "Generated_" + status;
        Bundle resultBundle = new Bundle();
        if (result != null) {
            resultBundle.putString("Video", result.toString());
        }
        EventTracker.trackEvent(this, resultEventName, resultBundle);
    }

    @Override
    public void onDestroy() {
        AppLog.debugWithTag("BaseService", "onDestroy().");
        logBuilder.append(" onDestroy().");
        CrashReporter.logMessage("onDestroy()");
        stopForeground(true);
        clientMessenger = null;
        super.onDestroy();
    }

    protected void initParams(Intent intent) throws Exception {
        AppLog.debugWithTag("BaseService", "initParams()");
        params = intent.getParcelableExtra("INTENT_PARAMS");
        // The assignment sits inside the condition: directOutput takes the params value and also
        // picks the branch. A missing params extra throws here, and the job fails as -1.
        if (directOutput = params.directOutput) {
            outputUri = Uri.fromFile(new File(params.outputPath));
        } else {
            outputUri = FileUtils.getMovieUri("output_video_service");

            startForegroundNotification(outputUri);
        }

        logBuilder.append(" pOutputPath:").append(outputUri);

        // An unwritable parent folder aborts the job; actionProcess records this as -1 with the
        // exception's message.
        boolean validFile = FileUtils.isParentWritable(outputUri, logBuilder);
        logBuilder.append(" validFile:").append(validFile);
        if (!validFile) {
            throw new Exception("Output folder cannot write.");
        }
        audioModel = params.audioModel;
        logBuilder.append(" audioModel:").append(audioModel);
        AppLog.debugWithTag("BaseService", "audioModel:" + audioModel);

        videoWidth = params.videoWidth;
        videoHeight = params.videoHeight;
        // Round the width down to a multiple of 4
        videoWidth = videoWidth / 4 * 4;
        AppLog.debugWithTag("BaseService", "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
        logBuilder.append(" pVideoWidth:").append(videoWidth);
        logBuilder.append(" pVideoHeight:").append(videoHeight);

        FileUtils.allocateSpace(getApplicationContext(), logBuilder, outputUri);

    }

    protected void showResultNotification(Uri fileUri) {
        CrashReporter.logMessage("showResultNoti() status:" + status);
        if (directOutput) return;
        // Statuses 0 to 4 return here, so a cancel posts nothing. Only 5 and the negative codes
        // post a result.
        if (status != 5 && status >= 0) {
            return;
        }
        setNotificationIntent(fileUri, status);
        CharSequence message = status == 5 ? "Video Ready" : "Error to Process, please contact developer.";

        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText(message);
        builder.setProgress(0, 0, false);
        builder.setAutoCancel(true);
        // A failure to post is reported but not rethrown, because this runs inside actionProcess's
        // finally block.
        try {
            notificationManager.notify(123, notificationBuilder.build());
        } catch (Exception e2) {
            e2.printStackTrace();
            reportError(e2);
        }
    }
}
