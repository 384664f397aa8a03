/*
 * Reads stream properties through native grabbers. Every method opens a grabber on the uri,
 * queries it and releases it in finally. On an exception, it appends the grabber's description and
 * the message to the caller's status builder and returns whatever default or partial result it
 * holds. probeMedia and probeVideo also append the final result to status and log it; the two
 * audio probes open the audio stream, while probeVideo and grabFrame open the video stream.
 */
package app.media.util3;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import app.log.AppLog;
import c.h.a.d.media.VideoInfo;
import c.h.a.d.media.AudioModel;
import app.util2.CrashReporter;

import com.android.jni.FrameGrabber;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.YuvImage;
import com.android.jni.StreamType;

public class MediaProbe {
    //////////////////////////////////////////////////////////////////////////////////////
    // Probe
    public static Pair<Boolean, String> probeValidity(Uri uri,StringBuilder status) {
        // The stream is valid only when the grabber reports audio with at least one channel and a
        // positive sample rate. The second element is the audio format name, which stays null if
        // start fails.
        boolean isValid = false;
        String title = null;
        FrameGrabber grabber = null;
        try {
            grabber = new FrameGrabber();
            grabber.start(uri, com.android.jni.StreamType.AUDIO);
            
            isValid = grabber.getHasAudio() && grabber.getChannels() > 0 && grabber.getSampleRate() > 0;
            title=grabber.getAudioFormatName();
    
            AppLog.debugWithTag("FFmpegUtils", "isValid:" + isValid + " title:" + title);
    
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null)
                status.append(" grabber:").append(grabber);
            
            status.append(e.getMessage());
        }finally {
            if (grabber != null)
                grabber.release();
        }
        return new Pair<>(isValid, title);
    }
    
    public static AudioModel probeMedia(Uri uri, StringBuilder status) {
        FrameGrabber grabber = null;
    
        // The model starts not ready, so a failed open or a zero duration returns a model with
        // only the uri set.
        AudioModel info=new AudioModel();
        info.ready=false;
        info.uri=uri;
        try {
            grabber = new FrameGrabber();
            grabber.start(uri, com.android.jni.StreamType.AUDIO);
            
            long durUs=grabber.getDurationUs();
            
            if (durUs > 0) {
                info.durationUs =durUs;
                info.channels =grabber.getChannels();
                info.sampleRate =grabber.getSampleRate();
    
                // ready needs a positive duration, channel count and sample rate together.
                if (info.channels > 0 && info.sampleRate > 0)
                    info.ready =true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null)
                status.append(" grabber:").append(grabber);
            
            status.append(e.getMessage());
        }finally {
            if (grabber != null)
                grabber.release();
        }
        status.append(info);
        AppLog.debugWithTag("FFmpegUtils",info.toString());
        return info;
    }
    
   
    
    public static VideoInfo probeVideo(Uri uri, StringBuilder status) {
        FrameGrabber grabber = null;
        
        // Fields keep their defaults unless width, height and duration are all positive; hasVideo
        // marks a usable result.
        VideoInfo info=new VideoInfo();
        try {
            grabber = new FrameGrabber();
            grabber.start(uri, com.android.jni.StreamType.VIDEO);
            int width;
            int height;
            int durMs;
            
            width = grabber.getVideoWidth();
            height = grabber.getVideoHeight();
            // Converts microseconds to milliseconds; the int cast holds durations up to roughly 24
            // days.
            durMs = (int) (grabber.getDurationUs() / 1000);
            
            if(width > 0 && height > 0 && durMs > 0){
                info.uri =uri;
                info.durationMs =durMs;
    
                // The value from getAspectRatio is kept as rotation. When it is not a multiple of
                // 180, the stored size is swapped; for example, 90 with a 1920x1080 stream stores
                // width 1080 and height 1920.
                info.rotation=grabber.getAspectRatio();
                if(info.rotation%180==0){
                    info.width =width;
                    info.height=height;
                }else{
                    info.width=height;
                    info.height=width;
                }
    
                
                info.hasVideo=true;
                info.hasAudio=grabber.getHasAudio();
                
                info.frameRate =grabber.getFrameRate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (grabber != null)
                status.append(" grabber:").append(grabber);
            
            status.append(e.getMessage());
        }finally {
            if (grabber != null)
                grabber.release();
        }
        status.append(info);
        AppLog.debugWithTag("FFmpegUtils", info.toString());
        return info;
    }
    
   
    
    
    /**
     * Decodes one frame after seeking to imageMs and converts it to a Bitmap. Returns null when no
     * frame follows the seek or when decoding fails; failures are also sent to CrashReporter.
     */
    public static Bitmap grabFrame(Uri imageUri, long imageMs, StringBuilder status){
        Bitmap outBmp=null;
        FrameYuvGrabber yuvGrabber=null;
        try{
            yuvGrabber=new FrameYuvGrabber();
            yuvGrabber.start(imageUri, StreamType.VIDEO);
            
            float ar=yuvGrabber.getAspectRatio();
            yuvGrabber.configure(ar,0,0,yuvGrabber.getVideoWidth(),yuvGrabber.getVideoHeight());
            
            yuvGrabber.seek(imageMs);
            YuvImage yuvImage = yuvGrabber.nextImage();
            
            
            if(yuvImage!=null) {
                outBmp =yuvImage.toBitmap();
            }
            
        }catch (Exception e){
            e.printStackTrace();
            status.append(yuvGrabber.toString());
            status.append(e.getMessage());
    
            CrashReporter.reportException(e);
        }finally {
            if(yuvGrabber!=null)
                yuvGrabber.release();
        }
        return outBmp;
    }
    
}
