/*
 * Mixes audio tracks into one 16-bit little-endian PCM stream and wraps it as a WAV file. mix()
 * calls init(), then mixTracks runs one processor per track on the executor; each writes a decoded
 * temp PCM file and counts down a shared latch. After a bounded wait, the temp files are either
 * summed together (synchronized mode) or placed back to back (sequential mode), with volume, fades
 * and clipping applied. The base init and createProcessor throw, and sampleRate and channels are
 * never assigned here, so a subclass supplies them. Temp files are deleted whenever mix() ends,
 * and any exception yields null.
 */
package recorder.audio;

import android.media.AudioFormat;
import android.util.Log;

import app.log.AppLog;
import c.h.a.d.media.AudioModel;
import app.util.FileUtils;
import app.util2.CrashReporter;
import recorder.wav.WavWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 音频混合处理器
 */
public class AudioMixer {

    private static final String TAG = "AudioMixer";
    private static final int MODE_SEQUENTIAL = 1;
    private static final int MODE_SYNCHRONIZED = 2;
    /**
     * Chunk size for each per-track read and for the output buffer. It is even, so whole 16-bit
     * samples fit.
     */
    private static final int BUFF_SIZE = 65536;
    // Minimum time in seconds to wait for the audio processors.
    private static final int TIMEOUT_AFTER_RECORD_FINISH = 180;
    private final int mixMode; // 混合模式
    private final List<AudioModel> tracks;
    private final ExecutorService executor;
    private final boolean fadeIn;   //渐入
    private final boolean fadeOut;  //渐出
    protected int sampleRate;
    protected int channels;
    // 输出 PCM 的总字节数
    private long totalBytes;
    private long fadeBytes; //渐入渐出的 字节数
    /**
     * Bytes emitted by writeFadedSample across the whole output; this count places each sample
     * inside or outside the fade windows. Silence written by writeSilence is not counted.
     */
    private long bytesWritten;
    private File[] tempFiles;
    /**
     * Per track: true when the track is ready, not cancelled and its temp file exists. Filled by
     * mixInputs and read by both mix loops.
     */
    private boolean[] hasAudio;
    private AudioProcessor2[] workers;
    private final StringBuilder log = new StringBuilder("AudioMixer");

    public AudioMixer(
            List<AudioModel> pList,
            ExecutorService executorService,
            int mixMode,
            boolean fadeIn,
            boolean fadeOut
    ) {
        this.executor = executorService;
        this.tracks = pList;
        this.mixMode = mixMode;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    /**
     * 开始混合
     */
    private File mixTracks() throws Exception {
        AppLog.debugWithTag(TAG, "mix()");

        // An empty list throws, which mix() turns into a null result.
        int numOfAudio = tracks.size();
        if (numOfAudio == 0) {
            throw new RuntimeException("numOfAudio==0");
        }

        boolean hasAudio = false;
        // If no track is ready, no processor is started and null is returned.
        for (int i = 0; i < numOfAudio; i++) {
            AudioModel track = tracks.get(i);
            if (track.ready) {
                hasAudio = true;
                break;
            }
        }

        if (!hasAudio) {
            AppLog.debugWithTag(TAG, "No audio found.");
            return null;
        }

        tempFiles = new File[numOfAudio];
        workers = new AudioProcessor2[numOfAudio];
        CountDownLatch latch = new CountDownLatch(numOfAudio);

        long totalTimeUs = 0;
        AudioModel track;
        for (int i = 0; i < numOfAudio; i++) {
            track = tracks.get(i);
            // Temp names depend only on the index, so runs reuse them. mix deletes them in every
            // case.
            tempFiles[i] = FileUtils.getCacheFileKeep("decode_pcm_" + i + ".pcm");
            workers[i] = createProcessor(latch, track, i, channels, sampleRate, tempFiles[i]);
            executor.execute(workers[i]);
            // Output length is the longest track span when tracks are mixed together, and the sum
            // when they are queued. Tracks of 3 s and 5 s give 5 s or 8 s.
            if (mixMode == MODE_SYNCHRONIZED) { //同时混音
                // 同步混合，取最大值
                totalTimeUs = Math.max(totalTimeUs, track.endTimeUs - track.startTimeUs);
            } else if (mixMode == MODE_SEQUENTIAL) { //顺序混音
                totalTimeUs += track.endTimeUs - track.startTimeUs;
            }
        }

        // Two bytes per sample per channel. Example: 5 s of stereo at 44100 Hz is 5 * 44100 * 2 *
        // 2 = 882000 bytes.
        totalBytes = (long) ((totalTimeUs * 1.0f / 1000000f) * sampleRate * channels * 2);
        // Fade length is 10% of the total, capped at 2 s. For example, 5 s gives 0.5 s, which is
        // 88200 bytes at the rate above; 30 s hits the 2 s cap.
        fadeBytes = (long) ((Math.min(2000000L, (long) (totalTimeUs * 0.1)) * 1.0f /
                1000000f) * sampleRate * channels * 2);
        AppLog.debugWithTag(TAG, "totalBytes:" + totalBytes);
        AppLog.debugWithTag(TAG, "totalTimeUs:" + totalTimeUs);

        // Waiting for threads to finish
        int waitTimeInSeconds = 0; // 最多等待时间
        // Seconds are truncated before scaling. Three synchronized tracks spanning 5 s give 5 * 3
        // * 2 = 30, but the await below never waits less than 180 s.
        if (mixMode == MODE_SYNCHRONIZED) {        //同步混音的等待时间 = 最长录制时间 * 倍数
            waitTimeInSeconds = (int) ((totalTimeUs / 1000000L) * numOfAudio * 2);
        } else if (mixMode == MODE_SEQUENTIAL) {   // 顺序混音的等待时间
            waitTimeInSeconds = (int) ((totalTimeUs / 1000000L) * 2);
        }

        AppLog.debugWithTag(TAG, "waitSeconds:" + waitTimeInSeconds);
        log.append(" await():").append(waitTimeInSeconds);
        boolean isProcessed = latch.await(Math.max(TIMEOUT_AFTER_RECORD_FINISH, waitTimeInSeconds),
                TimeUnit.SECONDS);
        log.append(isProcessed);

        AppLog.debug("await() " + isProcessed);
        // A timeout reaches mix() as a general exception, which is logged and passed to cancel().
        if (!isProcessed) {
            throw new TimeoutException("Process audio takes too long time");
        }

        // 混合解码后的文件.
        return mixInputs(numOfAudio);
    }

    /**
     * 初始化工作，由子类定义
     */
    protected void init() {
        throw new NullPointerException();
    }

    /**
     * 为音轨创建对应的处理器，由子类定义
     */
    protected AudioProcessor2 createProcessor(CountDownLatch latch, AudioModel track,
                                              int index, int channels, int sampleRate, File output) {
        throw new NullPointerException();
    }

    /**
     * Opens every usable temp file and records its volume, the volume sum and the longest usable
     * track. It then writes the mixed PCM file, closes the inputs and converts the result to WAV.
     * Returns null when no track is usable.
     */
    protected File mixInputs(int numOfAudio) throws Exception {
        hasAudio = new boolean[numOfAudio];
        AudioModel track;
        float[] volumes = new float[numOfAudio];
        float volumeSum = 0;
        FileInputStream[] isArray = new FileInputStream[numOfAudio];
        boolean[] isRepeat = new boolean[numOfAudio]; //是否可以重复播放
        boolean allError = true;
        int maxDurationIndex = 0; //index of the longest audio
        long maxDuration = 0;

        for (int i = 0; i < numOfAudio; i++) {
            track = tracks.get(i);
            AppLog.debugWithTag(TAG, "hasAudio:" + track.ready
                    + " hasError:" + track.cancelled
                    + " isRepeat:" + track.passthrough);
            log.append(String.format(" [%s:%s, %s, %s, %s, %s] ",
                    i, track.ready, track.cancelled, track.startTimeUs,
                    track.endTimeUs, tempFiles[i].exists()));

            isRepeat[i] = track.passthrough;
            // A track that never became ready, was cancelled or left no temp file is skipped by
            // the mix loops. In sequential mode it becomes silence of its full length.
            hasAudio[i] = track.ready
                    && !track.cancelled
                    && tempFiles[i].exists();
            if (hasAudio[i]) {
                isArray[i] = new FileInputStream(tempFiles[i].getAbsolutePath());

                volumes[i] = track.volume;
                volumeSum += volumes[i];
                long duration = track.endTimeUs - track.startTimeUs;
                // The strict comparison keeps the earlier index on ties. The longest track decides
                // when synchronized mixing stops.
                if (duration > maxDuration) {   // 取最长的track
                    maxDuration = duration;
                    maxDurationIndex = i;
                }
                allError = false;
            }
        }

        if (allError) {
            log.append(" allError");
            return null;
        }

        long startTime = System.currentTimeMillis();
        // The intermediate file to store the mix result
        File outPcmFile = null;

        // The name depends only on the mode, so every run in the same mode reuses this path.
        try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(
                outPcmFile = FileUtils.getExternalFile("Audios",
                        "out_pcm_" + mixMode + ".pcm", true)), BUFF_SIZE)) {
            AppLog.debugWithTag(TAG, "outPcmFile:" + outPcmFile.getAbsolutePath());
            log.append(" mixing");
            AppLog.debugWithTag(TAG, "mixing");
            bytesWritten = 0;
            if (mixMode == MODE_SYNCHRONIZED) {
                mixSynchronized(volumes, isRepeat, volumeSum, maxDurationIndex,
                        isArray, outStream);
            } else if (mixMode == MODE_SEQUENTIAL) {
                mixSequential(volumes, isArray, outStream);
            }
        } finally { //不管产生什么错误，都将关闭所有FileInputStream
            // Closes whatever stream each slot holds now, including one reopened by the repeat
            // logic in mixSynchronized.
            for (int i = 0; i < numOfAudio; i++) {
                if (hasAudio[i]) {
                    isArray[i].close();
                }
            }

            long time = System.currentTimeMillis() - startTime;
            AppLog.debugWithTag(TAG, "mixing time:" + time);
            log.append(" time:").append(time);
        }

        // Catches an interrupt that arrived after the loops ended normally; in that case the PCM
        // file is not converted.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }

        AppLog.debugWithTag(TAG, "outPcmFile done, size:" + outPcmFile.length());
        log.append(outPcmFile.getAbsolutePath());
        log.append(" size:").append(outPcmFile.length())
                .append(" exists:").append(outPcmFile.exists());

        return convertToWav(outPcmFile);
    }

    //Synchronized
    private void mixSynchronized(float[] volumes, boolean[] isRepeatArray, float volumeSum,
                                 int maxDurationIndex, FileInputStream[] isArray,
                                 BufferedOutputStream outStream)
            throws IOException, InterruptedException {
        // Volumes are normalized in place to sum to 1; for example, 0.5 and 1.0 become 1/3 and
        // 2/3. Each round reads up to BUFF_SIZE bytes from every unfinished track, then writes one
        // weighted sum for each sample offset that at least one track still covers. A round's
        // output is therefore as long as its longest read. The loop runs until the longest track
        // ends or the thread is interrupted.
        int[] readNum = new int[volumes.length];
        boolean[] finish = new boolean[isRepeatArray.length];
        byte[][] tempByteArr = new byte[volumes.length][BUFF_SIZE];
        for (int i = 0; i < volumes.length; i++) {
            volumes[i] /= volumeSum;
            AppLog.debugWithTag(TAG, "volume:" + volumes[i] + " length:" + volumes.length);
        }
        boolean finishByLongestAudio = false;
        while (!Thread.currentThread().isInterrupted()) {
            for (int i = 0; i < tempFiles.length; i++) {
                if (hasAudio[i]) {
                    if (!finish[i]) {
                        readNum[i] = isArray[i].read(tempByteArr[i]);
                    }
                    // When the longest track runs out of data, the mix stops at once and this
                    // round is abandoned, including bytes already read from lower-index tracks. A
                    // repeat track is reopened from its start; any other track is marked finished
                    // and contributes nothing more.
                    if (readNum[i] == -1) {
                        if (i == maxDurationIndex) {
                            finishByLongestAudio = true;
                            break;
                        }
                        if (isRepeatArray[i]) {
                            //如果此音轨可以重复
                            isArray[i].close();
                            isArray[i] = new FileInputStream(tempFiles[i].getAbsolutePath());
                            readNum[i] = isArray[i].read(tempByteArr[i]);
                        } else {
                            finish[i] = true;
                        }
                    }
                }
            }
            if (finishByLongestAudio) {
                return;
            }
            for (int j = 0; j < tempByteArr[0].length - 1; j += 2) {
                short orgSample = 0;

                int sumOrgSample = 0;
                boolean hasAudio = false;
                for (int i = 0; i < tempByteArr.length; i++) {
                    if (this.hasAudio[i]) { //only consider tracks with audio
                        // A track contributes only at offsets inside its latest read. Each
                        // addition to the int sum is truncated.
                        if ((j < readNum[i]) && !finish[i]) {
                            orgSample = (short) ((tempByteArr[i][j] & 0xff)
                                    | (tempByteArr[i][j + 1] & 0xff) << 8);
                            sumOrgSample += (orgSample * volumes[i]);
                            hasAudio = true;
                        }
                    }
                }
                if (hasAudio) {
                    writeFadedSample(outStream, sumOrgSample);
                }
            }
        }
        throw new InterruptedException();
    }

    // Queued mixing
    private void mixSequential(float[] volumes, FileInputStream[] isArray, BufferedOutputStream outStream)
            throws IOException, InterruptedException {
        // Writes tracks back to back at their raw, unnormalized volume. Each usable track is
        // written in full, then padded with zero bytes up to its expected size rounded down to a
        // multiple of 4; longer data is not cut. An unusable track becomes zeros of its unrounded
        // expected size. Example: 0.1 s of mono at 22050 Hz expects 100000 * 2 * 22050 / 1000000 =
        // 4410 bytes, which rounds to 4408.
        long numOfBytes; // 每个单独音频的音频数据
        long bytesRead;
        int byteCount = 0;
        int numOfBufferBytes = BUFF_SIZE;
        byte[] buffer = new byte[numOfBufferBytes];
        AudioModel track;
        for (int i = 0; i < tempFiles.length; i++) {
            track = tracks.get(i);
            // The size of input PCM file for each audio
            numOfBytes = ((track.endTimeUs - track.startTimeUs)
                    * 2 * channels * sampleRate) / 1000000L;
            if (hasAudio[i]) {
                bytesRead = 0;
                while (true) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    byteCount = isArray[i].read(buffer); //每次读BUFF_SIZE个字节到数组
                    if (byteCount <= 0) { // 如果返回-1就表示已经文件的结尾，这里读到字节就不会小于等于0了
                        break;
                    }
                    bytesRead += byteCount;

                    short orgSample;
                    int resultSample;
                    // An odd last byte in a chunk is skipped.
                    for (int j = 0; j < byteCount - 1; j += 2) {
                        orgSample = (short) ((buffer[j] & 0xff) |
                                (buffer[j + 1] & 0xff) << 8);
                        resultSample = (int) (orgSample * volumes[i]);
                        writeFadedSample(outStream, resultSample);
                    }
                }
                // 补齐静音，按4字节对齐
                AppLog.debugWithTag(TAG, "numOfBytes:" + numOfBytes + " bytesRead:" + bytesRead);
                numOfBytes = numOfBytes / 4 * 4;
                if (numOfBytes > bytesRead) {
                    writeSilence(outStream, numOfBytes - bytesRead);
                }
            } else {
                writeSilence(outStream, numOfBytes);
            }
        }
    }

    // 删除子任务的生成文件
    private void deleteTempFiles() {
        AppLog.debugWithTag(TAG, "release");
        if (tempFiles != null) {
            for (File file : tempFiles) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Writes one zero byte at a time and checks for an interrupt before each one. These bytes
     * bypass writeFadedSample, so they neither fade nor advance bytesWritten.
     */
    private void writeSilence(BufferedOutputStream outStream, long length)
            throws IOException, InterruptedException {
        for (int l = 0; l < length; l++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            outStream.write(0);
        }
    }

    /**
     * Counts the sample, then scales it by its fade position. With fadeBytes at 88200, the sample
     * ending at byte 44100 gets 0.5 when fading in; with totalBytes at 882000, the sample at
     * 837900 gets 0.5 when fading out. The product is truncated to int, clamped to the 16-bit
     * range and written low byte first.
     */
    private void writeFadedSample(BufferedOutputStream outStream, int pcmValue) throws IOException {
        bytesWritten += 2;
        float volume = 1;
        if (bytesWritten <= fadeBytes) {
            if (fadeIn) {              //Fade in.
                volume = (bytesWritten * 1.0f / fadeBytes);
            }
        } else if (bytesWritten >= (totalBytes - fadeBytes) && fadeOut) {  // Fade out.
            volume = Math.max(0f, (totalBytes - bytesWritten) * 1.0f / fadeBytes);
        }
        pcmValue *= volume;
        // Hard limit
        pcmValue = pcmValue > Short.MAX_VALUE ? Short.MAX_VALUE :
                pcmValue < Short.MIN_VALUE ? Short.MIN_VALUE : (short) pcmValue;
        outStream.write((byte) (pcmValue & 0xff));
        outStream.write((byte) (pcmValue >>> 8 & 0xff));
    }


    /**
     * The entry point. An interrupt yields null after printing its trace; other failures are
     * logged and passed to cancel(). Temp PCM files are deleted in every case.
     */
    public File mix() {
        File file = null;
        try {
            long startTime = System.currentTimeMillis();
            init();
            file = mixTracks();
            AppLog.debugWithTag(TAG, "Audio Mix Processing Time:"
                    + (System.currentTimeMillis() - startTime));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            log.append(e.getMessage());
            log.append(Log.getStackTraceString(e));
            cancel();
        } finally {
            deleteTempFiles();
            log.append(" done");
        }
        AppLog.debugWithTag(TAG, " call() path:" + file);
        return file;
    }

    /**
     * Only reports state: sends this mixer's log, then the log of each created processor, to the
     * crash reporter.
     */
    public void cancel() {
        CrashReporter.logMessage(log.toString());
        if (workers != null) {
            for (AudioProcessor2 processor : workers) {
                if (processor != null) {
                    processor.logStatus();
                }
            }
        }
    }

    protected File convertToWav(File pcmFile) throws IOException, InterruptedException {
        log.append(" pcm2wav");
        AppLog.debugWithTag(TAG, "pcm2wav");
        File wavFile = FileUtils.getExternalFile("Audios",
                "out_wav_" + mixMode + ".wav", true);
        // Any channel count other than 2 is written with the mono mask. The PCM input is deleted
        // once the WAV is written.
        int chl = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        WavWriter.writeWav(sampleRate, chl, channels, pcmFile, wavFile);
        pcmFile.delete();

        AppLog.debugWithTag(TAG, "pcm2wav done, size:" + wavFile.length());
        log.append(wavFile.getAbsolutePath())
                .append(" size:").append(wavFile.length())
                .append(" exists:").append(wavFile.exists());
        return wavFile;
    }
}
