/*
 * Produces one mixed audio file for a collage as a Callable run on the executor. call first turns
 * the video parts into audio models and merges their formats to decide whether audio is valid,
 * then counts down the shared latch, then mixes. Play mode 2 mixes every part and the background
 * together. Mode 1 first joins the parts in sequence and then mixes that result with the
 * background. The video service reads isValid and getWaitTime, and cancelTasks stops whichever
 * mixers exist.
 */
package app.collage.video.audio;

import android.net.Uri;
import android.os.Build;

import app.log.AppLog;
import c.h.a.d.media.AudioModel;
import app.media.util.AudioUtils;
import app.media.util3.CollageUtils;
import app.media.util3.MediaProbe;
import app.overlay.OverlayRegion;
import app.util2.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class AudioMerger implements Callable<File> {

    /**
     * Diagnostic trail, sent to CrashReporter by cancelTasks.
     */
    private final StringBuilder log = new StringBuilder("AudioMerger");
    private final ExecutorService executor;
    private final CountDownLatch latch;
    private final List<OverlayRegion> inputModels;
    private final int playMode;
    private final AudioModel audioModel;
    private final boolean mixOriginal;
    private final boolean mixVideoAudio;

    /**
     * False until initModels sets it.
     */
    private boolean audioValid;
    private List<AudioModel> audioModels;
    private AudioMixerTask finalMixer;
    private AudioMixerTask sequenceMixer;
    /**
     * Zero until mixAudio computes it.
     */
    private int waitTime;

    public AudioMerger(ExecutorService executor,
                       CountDownLatch latch,
                       List<OverlayRegion> regions,
                       int playMode,
                       AudioModel audioModel,
                       boolean mixOriginal,
                       boolean mixVideoAudio) {
        this.executor = executor;
        this.latch = latch;
        this.inputModels = regions;
        this.playMode = playMode;
        this.audioModel = audioModel;
        this.mixOriginal = mixOriginal;
        this.mixVideoAudio = mixVideoAudio;
    }

    /**
     * Clips the background's end to the video length: the longest part in mode 2, or the sum of
     * parts in mode 1. With parts of 3 s and 4 s in mode 1, a background from 2 s to 12 s ends at
     * 9 s. In other modes the length stays 0 and the background is clipped to zero length.
     */
    private void trimAudioDuration(AudioModel audioModel, List<AudioModel> audioModels, int playMode) {
        long videoDuration = 0;
        for (AudioModel ap : audioModels) {
            if (playMode == 2) {
                videoDuration = Math.max(videoDuration, ap.endTimeUs - ap.startTimeUs);
            } else if (playMode == 1) {
                videoDuration += (ap.endTimeUs - ap.startTimeUs);
            }
        }
        // Trim audio to video duration
        if ((audioModel.endTimeUs - audioModel.startTimeUs) > videoDuration) {
            audioModel.endTimeUs = audioModel.startTimeUs + videoDuration;
        }
        AppLog.debugWithTag("AudioMerger", "calcAudioTime():" + audioModel);
    }

    // This function calculates the audio timeout value as an integer.
    private int computeWaitTime(AudioModel audioModel, List<AudioModel> audioModels, int playMode) {
        long totalTimeUs = 0;
        for (AudioModel ap : audioModels) {
            if (playMode == 2) {
                totalTimeUs = Math.max(totalTimeUs, ap.endTimeUs - ap.startTimeUs);
            } else if (playMode == 1) {
                totalTimeUs += (ap.endTimeUs - ap.startTimeUs);
            }
        }
        AppLog.debugWithTag("AudioMerger", "totalTimeUs:" + totalTimeUs);
        int totalSeconds = (int) (totalTimeUs / 1000000);
        int waitTime = 0;
        if (playMode == 1) {
            waitTime = totalSeconds;
            if (audioModel != null) {
                waitTime = waitTime * 2;
            }
            waitTime /= 2;
        } else if (playMode == 2) {
            waitTime = totalSeconds * (audioModels.size() + (audioModel == null ? 0 : 1)) / 2;
        }
        AppLog.debugWithTag("AudioMerger", "waitTime:" + waitTime);
        // Never below 180 seconds.
        waitTime = Math.max(waitTime, 180);
        return waitTime;
    }

    private void initModels() {
        log.append(" init()");
        AppLog.debugWithTag("AudioMerger", "init()");
        audioModels = CollageUtils.convertParts(inputModels, log);
        List<AudioModel> models = new ArrayList<>(audioModels);
        // The background counts only if it is ready and has a positive channel count and sample
        // rate.
        if (audioModel != null && audioModel.ready && audioModel.channels > 0 && audioModel.sampleRate > 0) {
            models.add(audioModel);
        }
        AudioModel audioParameter = AudioUtils.mergeAudioModels(models, log);
        int audioChannel = audioParameter.channels;
        int audioSampleRate = audioParameter.sampleRate;
        // Valid needs at least one model, Lollipop or later, and a merged channel count and sample
        // rate that are not Integer.MAX_VALUE.
        this.audioValid = !models.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && audioChannel != Integer.MAX_VALUE && audioSampleRate != Integer.MAX_VALUE;
        AppLog.debugWithTag("AudioMerger", "audioChannel:" + audioChannel + " audioSampleRate:" + audioSampleRate);
        log.append(" audioModels:").append(models.size());
        log.append(" isAudioValid:").append(audioValid);
        log.append(" channels:").append(audioChannel);
        log.append(" sampleRate:").append(audioSampleRate);
    }

    private File mixAudio() {
        if (!audioValid) {
            return null;
        }
        final AudioModel ap = audioModel;
        if (ap != null) {
            // Changes endTimeUs on the background model that was passed in.
            trimAudioDuration(ap, audioModels, playMode);
        }
        waitTime = computeWaitTime(audioModel, audioModels, playMode);
        log.append(" wait:").append(waitTime);
        log.append(" vAudioModels:").append(audioModels.size());
        log.append(" audioModel:").append(audioModel != null);
        log.append(" playMode:").append(playMode);
        if (playMode == 2) {
            if (audioModels.size() > 0 || audioModel != null) {
                List<AudioModel> mergeList = new ArrayList<>(audioModels);
                if (ap != null) {
                    mergeList.add(ap);
                }
                finalMixer = new AudioMixerTask(mergeList, executor,
                        playMode, false, mixOriginal, mixVideoAudio);
                return finalMixer.mix();
            } else {
                log.append(" noAudio");
                AppLog.debugWithTag("AudioMerger", "No audio");
            }
        } else if (playMode == 1) {
            // Mode 1 with both parts and a background: join the parts first, then mix with the
            // background.
            if (audioModels.size() > 0 && ap != null) {
                List<AudioModel> mergeList = new ArrayList<>();
                // Sum of part volumes, used to scale the background.
                float vaLevel = 0;
                for (AudioModel model : audioModels) {
                    vaLevel += model.volume;
                }
                // mixEnabled is true here, so this mix goes through WAV conversion; original and
                // video-audio mixing are off.
                sequenceMixer = new AudioMixerTask(audioModels, executor,
                        1, true, false, false);
                File seqAudioFile = sequenceMixer.mix();
                if (seqAudioFile != null && seqAudioFile.exists() && seqAudioFile.length() > 0) {
                    Uri audioUri = Uri.fromFile(seqAudioFile);
                    AudioModel probe = MediaProbe.probeMedia(audioUri, log);
                    // The background volume is divided by the summed part volumes when positive:
                    // parts at 0.5 and 1.0 scale a 0.9 background to 0.6. If the sequence mix fails, the
                    // background is mixed alone at its own volume.
                    if (probe.ready) {
                        // The joined parts are mixed at full volume over their whole probed
                        // duration.
                        probe.volume = 1;
                        probe.startTimeUs = 0;
                        probe.endTimeUs = probe.durationUs;
                        mergeList.add(probe);
                        if (vaLevel > 0) {
                            ap.volume = ap.volume / vaLevel;
                        }
                    }
                }
                log.append(" seqMix:").append(seqAudioFile);
                mergeList.add(ap);
                // Mode 2 overlays the joined parts and the background.
                finalMixer = new AudioMixerTask(mergeList, executor,
                        2, false, mixOriginal, mixVideoAudio);
                return finalMixer.mix();
            } else if (audioModels.size() > 0) {
                sequenceMixer = new AudioMixerTask(audioModels, executor,
                        playMode, false, mixOriginal, mixVideoAudio);
                return sequenceMixer.mix();
            } else if (ap != null) {
                List<AudioModel> list = new ArrayList<>();
                list.add(ap);
                sequenceMixer = new AudioMixerTask(list, executor,
                        playMode, false, mixOriginal, mixVideoAudio);
                return sequenceMixer.mix();
            } else {
                AppLog.debugWithTag("AudioMerger", "No audio");
            }
        }
        // Other play modes, or no audio, give null.
        return null;
    }

    @Override
    public File call() {
        File audioFile = null;
        try {
            File tempFile;
            try {
                initModels();
            } finally {
                // Release the waiting side as soon as the audio parameters are known
                AppLog.debugWithTag("AudioMerger", "countDown()");
                // Counted down even if initModels throws, in which case audioValid stays false.
                latch.countDown();
            }
            tempFile = mixAudio();
            if (tempFile != null) {
                log.append(" size:").append(tempFile.length()).append(" canRead:")
                        .append(tempFile.canRead()).append(" exists:").append(tempFile.exists());
            }
            audioFile = tempFile;
        } catch (Exception e) {
            e.printStackTrace();
            log.append(e.getMessage());
        } finally {
            log.append(" done ").append(audioFile);
        }
        return audioFile;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public boolean isValid() {
        return audioValid;
    }

    public void cancelTasks() {
        // Sends the log first; the null checks let this run before any mixer exists.
        CrashReporter.logMessage(log.toString());
        if (sequenceMixer != null) {
            sequenceMixer.cancel();
        }
        if (finalMixer != null) {
            finalMixer.cancel();
        }
    }
}
