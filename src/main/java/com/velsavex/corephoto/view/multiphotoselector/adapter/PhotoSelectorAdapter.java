/*
 * Shows a two-level media picker in a RecyclerView: a list of albums, or the photos of one album,
 * depending on `index`. When `index` is -1, each row binds an AlbumModel. Otherwise each row binds
 * one ImageModel of `albumModels.get(index)`. `backToHome`, `setHomeIndex` and `setIndex` move
 * between the levels. Rows keep their model as the view tag, so the single shared click listener
 * can tell which album, photo or zoom icon was tapped. Image loading goes through the optional
 * CacheImageLoader, keyed by the image id.
 */
package com.velsavex.corephoto.view.multiphotoselector.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corephoto.R;
import com.velsavex.corephoto.imageloader.cache.CacheImageLoader;
import com.velsavex.corephoto.view.multiphotoselector.model.AlbumModel;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;

import java.util.List;

public class PhotoSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All rows at one time share a single view type, chosen by the current level rather than by
     * position, so switching levels also switches which holder class is created.
     */
    protected static final int VIEW_TYPE_ALBUM = 0;
    protected static final int VIEW_TYPE_ITEM = 1;
    /**
     * The level to return to on back. -1 means the album list, and any other value is a position
     * in `albumModels`.
     */
    private int homeIndex;
    protected int index;
    protected int itemSize;
    private boolean onePhotoMode;
    protected Context context;
    protected Drawable selectedPhotoDrawable;
    private Typeface typeface;
    protected View.OnClickListener onImageClickListener;
    protected CacheImageLoader myImageLoader;
    protected List<AlbumModel> albumModels;

    public PhotoSelectorAdapter(CacheImageLoader myImageLoader,
                                Context context,
                                View.OnClickListener onImageClickListener,
                                List<AlbumModel> albumModels,
                                int itemSize,
                                boolean onePhotoMode) {
        this.context = context;
        this.myImageLoader = myImageLoader;
        this.onImageClickListener = onImageClickListener;
        this.albumModels = albumModels;
        this.itemSize = itemSize;
        this.onePhotoMode = onePhotoMode;
        // Both start at -1, so the adapter opens on the album list unless `setHomeIndex` is
        // called.
        this.homeIndex = this.index = -1;
    }

    /**
     * Returns false when it had to move back to the home level and refresh, so the caller can
     * swallow the back press. It returns true when already home, leaving the back press to the
     * caller.
     */
    public boolean backToHome() {
        if (index != homeIndex) {
            index = homeIndex;
            notifyDataSetChanged();
            return false;
        } else
            return true;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getItemCount() {
        // At the album level the count is the number of albums. Inside an album it is that album's
        // image count. An index past the end gives 0 rows instead of an out-of-range lookup, for
        // example index 5 with 3 albums.
        return index == -1 ? albumModels.size() : (index < albumModels.size() ? albumModels.get(index).getCount() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return index == -1 ? VIEW_TYPE_ALBUM : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof AlbumViewHolder) {
            // The album row's thumbnail is always the album's first image, at position 0.
            AlbumModel albumModel = albumModels.get(position);
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            albumViewHolder.selectorNameTv.setText(albumModel.name);
            albumViewHolder.selectorCountTv.setText(String.valueOf(albumModel.getCount()));
            if (myImageLoader != null) {
                // The cache key is the image id as text. The Object array carries 0 and the
                // ImageModel for the loader to decode from.
                myImageLoader.display(String.valueOf(albumModel.getImage(0).id),
                        new Object[]{Integer.valueOf(0),
                                albumModel.getImage(0)},
                        albumViewHolder.selectorIv);
            }
            // The shared click listener reads this tag to know which album was tapped.
            holder.itemView.setTag(albumModel);
        } else if (holder instanceof PhotoViewHolder) {
            ImageModel model = albumModels.get(index).getImage(position);
            // One-photo mode hides the zoom icon, where the layout has one.
            if (onePhotoMode) {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                if (photoViewHolder.zoomIv != null)
                    photoViewHolder.zoomIv.setVisibility(View.GONE);
            }
            // Holders are recycled, so each branch sets every badge's visibility and the
            // background explicitly. Otherwise a recycled row would keep the previous photo's
            // selected look.
            if (model.selectedCount > 0) {
                if (onePhotoMode) {
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    photoViewHolder.countTv.setVisibility(View.GONE);
                    if (photoViewHolder.checkIv != null)
                        photoViewHolder.checkIv.setVisibility(View.VISIBLE);
                } else {
                    PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                    if (photoViewHolder.checkIv != null)
                        photoViewHolder.checkIv.setVisibility(View.GONE);
                    photoViewHolder.countTv.setVisibility(View.VISIBLE);
                    photoViewHolder.countTv.setText(String.valueOf(model.selectedCount));
                }
                // `selectedPhotoDrawable` is null until `setSelectedPhotoDrawable` is called, in
                // which case a selected photo gets no highlight background.
                holder.itemView.setBackground(selectedPhotoDrawable);
            } else {
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                if (photoViewHolder.checkIv != null)
                    photoViewHolder.checkIv.setVisibility(View.GONE);
                photoViewHolder.countTv.setVisibility(View.GONE);
                holder.itemView.setBackground(null);
            }
            if (myImageLoader != null) {
                ImageView imageView = ((PhotoViewHolder) holder).selectorIv;
                myImageLoader.display(String.valueOf(model.id),
                        new Object[]{Integer.valueOf(0),
                                model},
                        imageView);
            }
            // The zoom icon gets the same model tag because it shares the click listener with the
            // whole row.
            holder.itemView.setTag(model);
            if (((PhotoViewHolder) holder).zoomIv != null)
                ((PhotoViewHolder) holder).zoomIv.setTag(model);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ALBUM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_album, parent, false);
            AlbumViewHolder albumViewHolder = new AlbumViewHolder(view, onImageClickListener);
            holder = albumViewHolder;
            // The cast requires the thumbnail's parent in the album layout to be a LinearLayout.
            // The thumbnail is forced to a square of `itemSize`.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) albumViewHolder.selectorIv.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            albumViewHolder.selectorIv.setLayoutParams(params);
            if (typeface != null) {
                albumViewHolder.selectorNameTv.setTypeface(typeface);
                albumViewHolder.selectorCountTv.setTypeface(typeface);
            }
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_photo, parent, false);
            // Inflating with the parent but without attaching gives RecyclerView layout params
            // here. Subtracting 10 leaves room for the 5-pixel margins on each side, so the cell's
            // footprint stays `itemSize`. For example, 200 gives a 190x190 view plus 5+5 margins.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            params.setMargins(5, 5, 5, 5);
            params.width = itemSize - 10;
            params.height = itemSize - 10;
            view.setLayoutParams(params);
            PhotoViewHolder photoViewHolder = new PhotoViewHolder(view, onImageClickListener);
            holder = photoViewHolder;
            // The count badge is 30% of the cell size. With an `itemSize` of 200 that is 60x60.
            photoViewHolder.countTv.setWidth((int) (itemSize * 0.3));
            photoViewHolder.countTv.setHeight((int) (itemSize * 0.3));
        }
        return holder;
    }

    /**
     * Sets both fields, so the adapter opens inside that album and `backToHome` returns there.
     */
    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
        this.index = homeIndex;
    }

    /**
     * Does not refresh the list. The caller must call `notifyDataSetChanged` for the new level to
     * appear.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelectedPhotoDrawable(Drawable selectedPhotoDrawable) {
        this.selectedPhotoDrawable = selectedPhotoDrawable;
    }

    /**
     * Applied only in `onCreateViewHolder`, and only to album rows. It must be set before holders
     * are created to reach every row.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public TextView selectorCountTv;
        public ImageView selectorIv;
        public TextView selectorNameTv;

        /**
         * The whole row gets the adapter's shared click listener.
         */
        AlbumViewHolder(View view, View.OnClickListener onClickListener) {
            super(view);
            this.selectorIv = view.findViewById(R.id.item_selector_iv);
            this.selectorNameTv = view.findViewById(R.id.item_selector_name_tv);
            this.selectorCountTv = view.findViewById(R.id.item_selector_count_tv);
            view.setOnClickListener(onClickListener);
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public TextView countTv;
        public ImageView selectorIv;
        public ImageView checkIv;
        public ImageView zoomIv;

        protected PhotoViewHolder(View view, View.OnClickListener onClickListener) {
            super(view);
            this.selectorIv = view.findViewById(R.id.item_selector_iv);
            this.countTv = view.findViewById(R.id.item_count_tv);
            // The zoom and check icons are optional in the photo layout. When absent, the fields
            // stay null, which `onBindViewHolder` checks before using them.
            if (view.findViewById(R.id.item_zoom_iv) != null) {
                this.zoomIv = view.findViewById(R.id.item_zoom_iv);
                this.zoomIv.setOnClickListener(onClickListener);
            }
            if (view.findViewById(R.id.item_check_iv) != null) {
                this.checkIv = view.findViewById(R.id.item_check_iv);
            }
            view.setOnClickListener(onClickListener);
        }
    }
}
