/*
 * Fills a grid of saved photos and videos mixed with native ads. getView reads each entry from
 * filesWithAd, inflates or reuses an ad cell for NativeAd entries, and sends File entries to the
 * photo or video renderer. Ads, photos and videos share one pool of recycled views, so each branch
 * checks the tag's holder type before reusing a view. A row's height is forced to itemSize, and
 * content is loaded only when itemSize is non-zero.
 */
package com.velsavex.videolib.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.velsavex.corephoto.g.i;
import com.velsavex.corephoto.view.a.b;
import com.velsavex.videolib.R;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends b {

    public GalleryAdapter(Activity activity, List<Object> filesWithAd) {
        super(activity, filesWithAd);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Entries must be NativeAd or File; any other type throws ClassCastException at the File
        // cast below.
        Object object = filesWithAd.get(position);
        if (object instanceof NativeAd) {
            // ads
            NativeAd nativeAd = (NativeAd) object;
            com.velsavex.corephoto.a.a.b viewHolder;
            // A recycled view is reused only when its tag is this ad holder; an untagged view or a
            // photo or video cell forces a fresh inflate, so the cast in the else branch is safe
            // from mismatch.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof com.velsavex.corephoto.a.a.b)) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.item_photo_ads, viewGroup, false);
                viewHolder = new com.velsavex.corephoto.a.a.b();
                viewHolder.b = (RatingBar) convertView.findViewById(R.id.nativeAdStarRating);
                viewHolder.c = (TextView) convertView.findViewById(R.id.nativeAdSocialContext);
                viewHolder.d = (TextView) convertView.findViewById(R.id.nativeAdTitle);
                viewHolder.e = (Button) convertView.findViewById(R.id.nativeAdCTA);
                viewHolder.f = (MediaView) convertView.findViewById(R.id.nativeAdMv);
                viewHolder.a = (RelativeLayout) convertView.findViewById(R.id.top_ll);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (com.velsavex.corephoto.a.a.b) convertView.getTag();
            }
            // While itemSize is 0 the cell is returned with its inflated height and no ad content
            // bound.
            if (itemSize != 0) {
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // The setter runs only when the height differs, so recycled cells already at
                // itemSize trigger no extra layout request.
                if (lp != null && lp.height != itemSize) {
                    lp.height = itemSize;
                    convertView.setLayoutParams(lp);
                }
                // The ad is bound only inside this check, after the height is fixed, with itemSize
                // passed along.
                com.velsavex.corephoto.a.a.a.a(activity.getApplication(), nativeAd, viewHolder, itemSize);
            }
        } else {
            // videos and photos
            File file = (File) object;
            // Existing .jpg files use the photo layout; videos, missing files and other names
            // use the video layout, so a view is always returned.
            if (file.exists() && file.getName().endsWith(".jpg")) {
                convertView = renderPhotoView(convertView,viewGroup,file);
            } else {
                convertView = renderVideoView(convertView,viewGroup,file);
            }
        }

        return convertView;
    }

    /**
     * Builds a video cell, which also serves missing files and names not ending in .jpg. It reuses
     * convertView only when the tag is a VideoViewHolder, else inflates item_video. It then forces
     * the height to itemSize and loads the file's image into photoView.
     */
    private View renderVideoView(View convertView, ViewGroup viewGroup, File file) {
        VideoViewHolder viewHolder;
        // Photo and ad cells carry other holder types, so they are never reused here and the cast
        // below cannot fail.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof VideoViewHolder)) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_video, viewGroup, false);
            viewHolder = new VideoViewHolder();
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.photo_iv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }
        if (itemSize != 0) {
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (lp != null && lp.height != itemSize) {
                lp.height = itemSize;
                convertView.setLayoutParams(lp);
            }
            // The load uses the inherited placeHolder and options and, as in the ad branch, runs
            // only once itemSize is known.
            i.b(activity.getApplication(), file.getAbsolutePath(), viewHolder.photoView, placeHolder, options);
        }
        return convertView;
    }

    /**
     * Tag for video cells; its type is what separates them from ad and photo cells during
     * recycling.
     */
    static class VideoViewHolder {
        ImageView photoView;
    }
}
