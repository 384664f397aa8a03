/*
 * Shows a list of music tracks where each row displays the track name, with the artist in
 * parentheses when known, and a use button visible only on the currently selected track. The same
 * click listener is attached to the row and to its button, and the row, plus the selected row's
 * button, carry the track as tag so the listener can tell which track was touched.
 */
package com.velsavex.corevideo.view.musicselector.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.corevideo.R;
import com.velsavex.corevideo.view.musicselector.model.MusicItem;

import java.util.List;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {
    private View.OnClickListener onClickListener;
    private List<MusicItem> trackModels;
    private MusicItem       selectedTrackModel;
    private Typeface typeface;

    public MusicListAdapter(View.OnClickListener onClickListener, List<MusicItem> trackModels) {
        this.onClickListener    = onClickListener;
        this.trackModels        = trackModels;
    }

    @Override
    public int getItemCount() {
        return trackModels.size();
    }

    public MusicItem getSelectedTrackModel() {
        return selectedTrackModel;
    }

    /**
     * Changes only the stored selection; rows are redrawn only after the caller notifies the
     * adapter.
     */
    public void setSelectedTrackModel(MusicItem selectedTrackModel) {
        this.selectedTrackModel = selectedTrackModel;
    }

    /**
     * Applied when holders are created, so it must be set before the list is drawn to reach every
     * row.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        MusicItem trackModel = trackModels.get(position);
        if (trackModel != null) {
            // With no selection, equals against null is false, so every button stays hidden;
            // INVISIBLE keeps the button's space so the row layout does not shift.
            if (trackModel.equals(selectedTrackModel)) {
                holder.useButton.setTag(trackModel);
                holder.useButton.setVisibility(View.VISIBLE);
            } else {
                holder.useButton.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setTag(trackModel);
            if (trackModel.artist != null) {
                // For example name Song and artist Band display as Song (Band).
                holder.nameTv.setText(trackModel.name + " (" + trackModel.artist + ")");
            } else {
                holder.nameTv.setText(trackModel.name);
            }

            holder.itemView.setOnClickListener(onClickListener);
            holder.useButton.setOnClickListener(onClickListener);
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(10, 10, 10, 10);
        view.setLayoutParams(layoutParams);

        MusicViewHolder holder = new MusicViewHolder(view);
        if (typeface != null) {
            holder.nameTv.setTypeface(typeface);
        }

        return holder;
    }

    /**
     * Caches the name text and use button, looked up once per inflated row.
     */
    static class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView                    nameTv;
        Button                      useButton;

        MusicViewHolder(View itemView) {
            super(itemView);

            nameTv          = (TextView) itemView.findViewById(R.id.item_music_tv);
            useButton       = (Button) itemView.findViewById(R.id.item_music_use);
        }
    }
}
