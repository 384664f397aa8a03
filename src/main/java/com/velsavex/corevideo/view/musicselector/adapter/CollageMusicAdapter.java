/*
 * Feeds a RecyclerView with one row per entry in the given music list, each inflated from the
 * collage music layout with 10 pixel margins on every side. Rows get no data bound to them, so
 * every row shows only what the layout itself holds.
 */
package com.velsavex.corevideo.view.musicselector.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.view.musicselector.model.MusicItem;

import java.util.List;

public class CollageMusicAdapter extends RecyclerView.Adapter<CollageMusicAdapter.CollageViewHolder> {
    private View.OnClickListener onClickListener;
    private List<MusicItem>      trackModels;

    public CollageMusicAdapter(View.OnClickListener onClickListener, List<MusicItem> trackModels) {
        this.onClickListener    = onClickListener;
        this.trackModels        = trackModels;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so entries added to it later are counted once the adapter
        // is notified.
        return trackModels.size();
    }

    @NonNull
    @Override
    public CollageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collage_music, parent, false);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);

        return new CollageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollageViewHolder holder, int position) {

    }

    /**
     * Holds only the row view; it looks up no child views.
     */
    static class CollageViewHolder extends RecyclerView.ViewHolder {
        CollageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
