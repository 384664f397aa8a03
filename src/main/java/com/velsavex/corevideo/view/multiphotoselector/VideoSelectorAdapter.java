/*
 * Adapts the photo selector grid to videos: album rows keep the parent adapter's layout, while
 * media tiles use a video layout with a duration caption. onBindViewHolder picks the data by
 * holder type, taking an album by position for album rows and an item from the album at index for
 * tiles, and tags each item view with its model so the shared click listener can recover it.
 */
package com.velsavex.corevideo.view.multiphotoselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corephoto.imageloader.cache.CacheImageLoader;
import com.velsavex.corephoto.view.multiphotoselector.adapter.PhotoSelectorAdapter;
import com.velsavex.corephoto.view.multiphotoselector.model.AlbumModel;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.util.DurationFormatter;

import java.util.List;

public class VideoSelectorAdapter extends PhotoSelectorAdapter {
    VideoSelectorAdapter(CacheImageLoader imageLoader, Context context, View.OnClickListener onClickListener, List<AlbumModel> albumModels, int index) {
        super(imageLoader, context, onClickListener, albumModels, index, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // View type 0 is built by the parent and 1 inflates the video tile; any other type returns
        // null.
        if (viewType == 0) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_selector_video, parent, false);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(5, 5, 5, 5);
            // Tiles are square at itemSize with 5 pixel margins on each side.
            layoutParams.height = layoutParams.width = itemSize;
            view.setLayoutParams(layoutParams);

            PhotoViewHolder photoViewHolder = new VideoViewHolder(view, onImageClickListener);
            // The selection counter is sized to 30 percent of the tile, so an itemSize of 300
            // gives a 90 by 90 counter.
            photoViewHolder.countTv.setWidth((int) (itemSize * 0.3));
            photoViewHolder.countTv.setHeight((int) (itemSize * 0.3));

            viewHolder = photoViewHolder;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

        if (holder instanceof AlbumViewHolder) {
            AlbumModel model = albumModels.get(position);
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.selectorNameTv.setText(model.name);
            albumViewHolder.selectorCountTv.setText(String.valueOf(model.getImageCount()));
            // The album cover is the album's first image, so an album must hold at least one item.
            if (myImageLoader != null) {
                myImageLoader.displayImage(
                        String.valueOf(model.getImage(0).id),
                        new Object[]{1, model.getImage(0)},
                        albumViewHolder.selectorIv);
            }

            holder.itemView.setTag(model);
        } else if (holder instanceof PhotoViewHolder) {
            // For tiles, position indexes the images inside the album at index rather than the
            // album list.
            ImageModel model = albumModels.get(index).getImage(position);
            // A picked item shows how many times it is selected and gets the selected background;
            // otherwise both are cleared, since recycled holders keep the previous item's state.
            if (model.selectedCount > 0) {
                ((PhotoViewHolder) holder).countTv.setVisibility(View.VISIBLE);
                ((PhotoViewHolder) holder).countTv.setText(String.valueOf(model.selectedCount));
                holder.itemView.setBackground(selectedPhotoDrawable);
            } else {
                ((PhotoViewHolder) holder).countTv.setVisibility(View.GONE);
                holder.itemView.setBackground(null);
            }

            ((VideoViewHolder) holder).zoomIv.setVisibility(View.VISIBLE);
            ((VideoViewHolder) holder).zoomIv.setTag(model);

            ((VideoViewHolder) holder).titleTv.setText(DurationFormatter.format(model.height));

            if (myImageLoader != null) {
                myImageLoader.displayImage(
                        String.valueOf(model.id),
                        new Object[]{1, model},
                        ((PhotoViewHolder) holder).selectorIv);
            }

            holder.itemView.setTag(model);
        }
    }

    /**
     * Adds the caption TextView that shows the formatted duration; the rest of the tile comes from
     * PhotoViewHolder.
     */
    private static class VideoViewHolder extends PhotoSelectorAdapter.PhotoViewHolder {
        TextView                    titleTv;

        VideoViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView, onClickListener);

            titleTv         = (TextView) itemView.findViewById(R.id.item_video_tv);
        }
    }
}
