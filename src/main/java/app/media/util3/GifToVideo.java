/*
 * Re-encodes each selected image model's media into an MP4 in the cache on a background thread and
 * repoints the model at that file. convertAll walks the list, converts the selected models one by
 * one, then fires the callback once on that same worker thread, not on the caller's thread.
 * Conversion decodes the video stream with FrameYuvGrabber and writes each frame with
 * FrameRecorder, using the grabber position as the frame timestamp.
 */
package app.media.util3;

import android.net.Uri;

import app.media.model.ImageModel;
import app.log.AppLog;
import app.util.FileUtils;

import com.android.jni.FrameRecorder;
import com.android.jni.FrameYuvGrabber;
import com.android.jni.YuvImage;

import java.io.File;
import java.util.List;

public class GifToVideo {
	
	public static interface Callback{
		void onComplete();
	}
	
	private static void convertGifToMp4(ImageModel model){
		if(model==null || model.uri==null)
			return;
		
		FrameYuvGrabber yuvGrabber=null;
		FrameRecorder recorder=null;
		
		// The cache name depends only on the model id, so a non-empty file from an earlier run is
		// reused without decoding.
		File targetFile= FileUtils.getCacheFile("gif_"+model.id+".mp4",false);
		boolean converted=false;
		if(targetFile.exists() && targetFile.length()>0){
			model.mediaType= 1;
			model.uri=Uri.fromFile(targetFile);
			AppLog.debugWithTag("G2VUtils","from cache."+targetFile.getAbsolutePath());
		}else {
			
			try {
				recorder = new FrameRecorder();
				yuvGrabber = new FrameYuvGrabber();
				yuvGrabber.start(model.uri, com.android.jni.StreamType.VIDEO);
				
				int width;
				int height;
				int durMs;
				
				
				yuvGrabber.configure(yuvGrabber.getAspectRatio(),0,0,yuvGrabber.getVideoWidth(),yuvGrabber.getVideoHeight());
				
				width = yuvGrabber.getVideoWidth();
				height = yuvGrabber.getVideoHeight();
				durMs = (int) (yuvGrabber.getDurationUs() / 1000);
				
				// A stream without a positive size or duration is skipped: the model keeps its
				// original uri, and the target file is deleted in finally.
				if (width > 0 && height > 0 && durMs > 0) {
					recorder.start(targetFile.getAbsolutePath(), false, width, height);
					
					// Reads frames until nextImage returns null.
					while (true) {
						YuvImage frame = yuvGrabber.nextImage();
						long frameTime = yuvGrabber.getPosition();
						if (frame == null) {
							break;
						}
						
						recorder.recordFrame(frameTime, frame);
					}
					
					recorder.flush();
					model.mediaType= 1;
					model.uri=Uri.fromFile(targetFile);
					converted=true;
					
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (recorder != null)
					recorder.release();
				
				if (yuvGrabber != null) {
					yuvGrabber.release();
				}
				
				// Removes partial output after a failure or a skip, so the cache check above does
				// not later pick up a broken file.
				if (!converted)
					targetFile.delete();
			}
		}
	}
	
	public static void convertAll(List<ImageModel> modelList, Callback callback){
		// Models are changed on the worker thread, so the caller should not read them until
		// onComplete runs.
		Thread thread=new Thread(()-> {
			for (ImageModel model: modelList) {
				if(model.selected)
					convertGifToMp4(model);
			}
			
			callback.onComplete();
		});
		thread.start();
	}
	
}
