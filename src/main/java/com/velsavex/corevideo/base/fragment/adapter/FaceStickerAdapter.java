/*
 * Shows the stickers of one sticker folder as square image cells and records the tapped sticker's
 * path into one slot of an array supplied by the caller. The constructor sizes the cells from the
 * screen width and chooses a decode sample size. onBindViewHolder loads each image, tags the view
 * with its position and paints the selection background. The single shared click listener reads
 * that tag back, writes selectedPaths[index] and repaints the siblings.
 */
package com.velsavex.corevideo.base.fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corephoto.image.ImageLoader;
import com.velsavex.corevideo.R;
import com.xcsz.module.base.BaseApp;

public class FaceStickerAdapter extends RecyclerView.Adapter<FaceStickerAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;

        public ViewHolder(View itemView, View.OnClickListener l) {
            super(itemView);
            iv = (ImageView) itemView;
            itemView.setOnClickListener(l);
        }
    }

    private String[] faceStickers;
    private int itemSize;
    private int itemPadding;
    private int stickerInSampleSize;
    private Activity activity;
    private Bitmap placeHolder;
    private String folderName;

    /**
     * Resets only the children currently attached to the parent; cells scrolled off screen get the
     * right background again when onBindViewHolder compares their path on rebind.
     */
    private View.OnClickListener onStickerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            // Writes into the caller's array itself, so whoever holds selectedPaths sees the new
            // choice at slot index without any callback.
            selectedPaths[index] = "stickers/" + folderName + "/" + faceStickers[pos];
            if (v.getParent() != null) {
                for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
                    ((ViewGroup) v.getParent()).getChildAt(i).setBackgroundResource(R.drawable.btn_clickable_bg);
                }
            }
            // translucent white marks the selected sticker
            v.setBackgroundColor(0xa0ffffff);
        }
    };

    private String[] selectedPaths;
    private int index;

    public FaceStickerAdapter(Activity ctx, String folderName, String[] faceStickers, String[] selectedPaths, int index, int screenWidth) {
        this.faceStickers = faceStickers;
        activity = ctx;
        this.folderName = folderName;
        this.selectedPaths = selectedPaths;
        this.index = index;
        placeHolder = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.default_empty_photo);
        // For a 1080 px wide screen, cells are 1080*0.8/3 = 288 px and padding is 1080*0.05/3 = 18
        // px, so three cells with their margins take 972 px.
        itemSize = (int) ((screenWidth * 0.8) / 3);
        itemPadding = (int) ((screenWidth * 0.05) / 3);
        // Sample size is 2 normally and 4 when BaseApp.isTrimMem returns true; it is handed to
        // ImageLoader.loadImage in onBindViewHolder.
        stickerInSampleSize = 2;
        if (BaseApp.isTrimMem(activity)) {
            stickerInSampleSize = 4;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        params.height = params.width = itemSize;
        params.setMargins(itemPadding, itemPadding, itemPadding, itemPadding);
        view.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        view.setLayoutParams(params);
        return new ViewHolder(view, onStickerItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String path = "stickers/" + folderName + "/" + faceStickers[position];
        // Expects selectedPaths[index] to be non-null, since equals is called on it; the path is
        // built the same way as in the click listener so the two strings can match.
        if (selectedPaths[index].equals(path)) {
            holder.itemView.setBackgroundColor(0xa0ffffff);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.btn_clickable_bg);
        }
        ImageLoader.loadImage(activity, path, holder.iv, placeHolder, stickerInSampleSize);
        // The click listener reads this tag back as an Integer to find which sticker was tapped.
        holder.iv.setTag(position);
    }

    @Override
    public int getItemCount() {
        return faceStickers.length;
    }
}
