/*
 * Builds ExoPlayer media sources from a mixed list of selected clip items and an optional audio
 * model. loadClips fills that list from the activity, putting the audio first in merge mode.
 * buildVideoSource concatenates the clips for sequential playback, and buildMergedSource plays
 * them in parallel together with the audio. Both rely on buildClippedSources, which returns a
 * positional array and appends one volume per source to the caller's fromVolumeList, in the same
 * order as the sources.
 */
package app.media.util3;

import android.content.Context;
import android.net.Uri;

import c.h.a.d.media.AudioModel;
import app.util.PathUtils;
import app.collage.base.BaseCollageActivity;
import app.editor.overlay2.widget.item.ClipItem;

import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ClipSourceBuilder {
    /**
     * Returns {concatenated source, or null when no clip is selected; total clip length in
     * microseconds}. The audio source is left out of the playable source, but its volume is still
     * appended to fromVolumeList.
     */
    public static Object[] buildVideoSource(Context context, List<Object> clipList, final List<Float> fromVolumeList){
        Object[] clippedObjects=buildClippedSources(context,clipList,fromVolumeList,false);
        
        MediaSource mediaSource=null;
        List<MediaSource> mediaSourceList=(List<MediaSource>)clippedObjects[0];
        if(mediaSourceList.size()>0)
            mediaSource=new ConcatenatingMediaSource(mediaSourceList.toArray(new MediaSource[0]));
        
        return new Object[]{mediaSource,clippedObjects[3]};
    }
    
    /**
     * Returns {merged source or null, index of the longest clip, longest clip length in
     * microseconds}. The audio source goes after the clips, so the clip index and the
     * fromVolumeList entries line up with the merged source's children.
     */
    public static Object[] buildMergedSource(Context context, List<Object> clipList, final List<Float> fromVolumeList){
        Object[] clippedObjects=buildClippedSources(context,clipList,fromVolumeList,true);
        
        MediaSource mediaSource=null;
        List<MediaSource> mediaSourceList=(List<MediaSource>)clippedObjects[0];
        int longestSourceIndex=(int)clippedObjects[2];
        
        if(clippedObjects[1]!=null)
            mediaSourceList.add((MediaSource)clippedObjects[1]);
        
        if(mediaSourceList.size()>0)
            mediaSource=new MergingMediaSource(true,mediaSourceList.toArray(new MediaSource[0]));
        
        return new Object[]{mediaSource,longestSourceIndex,clippedObjects[3]};
    }
    
    //param botToTop=true: TimeDuration=MaxDuration
    private static Object[] buildClippedSources(Context context, List<Object> clipList, final List<Float> fromVolumeList, boolean botToTop){
        // Stays 0 with no clips. It becomes -1 through indexOf(null) when no clip has a positive
        // duration.
        int mainSourceIndex=0;
        // Accumulated in microseconds, because each clip duration is scaled by 1000 below and
        // later compared with the audio model's microsecond times.
        long durationMs=0;
        ClippingMediaSource audioSource=null;
        AudioModel audioInfo=null;
        List<ClippingMediaSource> sourceList=new ArrayList<>();
        
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, ""));
        
        long mxDurationMs=0;
        ClippingMediaSource maxVideoSource=null;
        
        for (Object o :clipList) {
            if (o instanceof ClipItem) {
                ClipItem item = (ClipItem) o;
                if(!item.isSelected())
                    continue;
                
                // Clip times are multiplied by 1000 into the microseconds that ClippingMediaSource
                // takes; the long literal keeps the product in 64-bit arithmetic.
                long start = item.getStartTime()*1000L;
                long end   = item.getEndTime()*1000L;
                long duration= item.getDuration()*1000L;
                
                Uri uri = PathUtils.convertToFileUri(item.getUri());
                
                MediaSource videoSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(uri);
                ClippingMediaSource clippedVideoSource = new ClippingMediaSource(videoSource, start, end,
                        false, false, true);
                
                sourceList.add(clippedVideoSource);
                // One volume per clip, in source order; a muted clip contributes 0.
                fromVolumeList.add(item.isMuted() ? 0 : item.getVolume());
                
                // The strict comparison keeps the first clip when several share the longest
                // duration.
                if(duration>mxDurationMs) {
                    mxDurationMs = duration;
                    maxVideoSource=clippedVideoSource;
                }
                durationMs+=duration;
            }else if(o instanceof AudioModel){
                // Only the last audio model in the list is kept.
                audioInfo=(AudioModel)o;
            }
        }
        
        // Merged clips play in parallel, so the audio limit is the longest clip rather than the
        // sum. For example, clips of 3000 and 5000 give 5,000,000 here instead of 8,000,000.
        if(botToTop)
            durationMs=mxDurationMs;
        
        if (audioInfo !=null) {
            long from = audioInfo.startTimeUs;
            long to = audioInfo.endTimeUs;
            
            // Trims the audio so it ends no later than the video. For example, audio from
            // 1,000,000 to 10,000,000 against 8,000,000 ends at 9,000,000. A zero duration, as
            // with no selected clips, leaves the audio untrimmed.
            if (durationMs > 0 && (to - from > durationMs)){
                to = from+durationMs;
            }
            
            // The audio volume comes after every clip volume, matching where buildMergedSource
            // places the audio source.
            fromVolumeList.add(audioInfo.volume);
            
            Uri audioUri = PathUtils.convertToFileUri(audioInfo.uri);
            MediaSource audioMediaSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(audioUri);
            audioSource = new ClippingMediaSource(audioMediaSource, audioInfo.startTimeUs, to, false, false, true);
        }
        
        
        if(sourceList.size()>0)
            mainSourceIndex = sourceList.indexOf(maxVideoSource);
        
        // Both public builders read this array by index: 0 clip sources, 1 audio source or null, 2
        // longest clip index, 3 duration.
        return new Object[]{sourceList,audioSource,mainSourceIndex,durationMs};
    }
    
    /**
     * Returns the first selected ClipItem, or null for a null list or when nothing is selected.
     */
    public static ClipItem findSelectedClip(List<Object> sourceList){
        if(sourceList!=null){
            for (Object o : sourceList) {
                if(o instanceof ClipItem){
                    ClipItem clipItem=(ClipItem)o;
                    if(clipItem.isSelected())
                        return clipItem;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Refills sourceList in place with the activity's selected overlays; in merge mode a ready
     * music track is inserted first. Returns without changes when either argument is null.
     */
    public static void loadClips(BaseCollageActivity collageActivity, List<Object> sourceList, boolean mergeMode){
        if(collageActivity==null || sourceList==null)
            return;
        
        sourceList.clear();
        
        List<ClipItem> clipList=collageActivity.getSelectedOverlays(mergeMode);
        if(clipList.size()>0)
            sourceList.addAll(clipList);
        
        if(mergeMode) {
            AudioModel musicTrack = collageActivity.getMusicTrack();
            if (musicTrack != null && musicTrack.ready)
                sourceList.add(0, musicTrack);
        }
    }
    
}
