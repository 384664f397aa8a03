/*
 * Binds a mixed list of ClipItem and AudioModel objects into editable rows with a thumbnail, start
 * and end time labels, a range bar, a volume seek bar, and either an enable checkbox (clips) or a
 * type icon (audio). Each interactive view is tagged with the bound item and reports to the same
 * MusicTrackFragment, so the fragment finds the row's item through the view's tag. setSelected
 * only stores a reference, and onBindViewHolder compares each item to it by identity to pick the
 * badge image, so a new selection shows on rows only when they are bound again.
 */
package app.template.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.view.RangeSeekBar;
import c.h.a.d.media.AudioModel;
import app.editor.overlay2.widget.item.ClipItem;
import app.collage.fragment.MusicTrackFragment;
import app.collage.ui2.ButtonDrawables;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.media.util3.CollageUtils;
import app.util.FormatUtils;

import java.util.List;

public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.ItemHolder> {
    /**
     * Receives every checkbox, click, range and seek bar callback from the rows, so it must
     * implement all of those listener types.
     */
    private MusicTrackFragment listener;

    /**
     * Compared by reference, not equals, when badges are bound.
     */
    private Object selected;

    private List<Object> items;

    public EditItemAdapter(MusicTrackFragment listener, List<Object> items) {
        this.items = items;
        this.listener = listener;
    }

    public Object getSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Object object = items.get(position);
        // A null entry returns before any view is touched, so the holder keeps whatever it last
        // showed.
        if(object == null) {
            return;
        }
        ImageView typeIcon = holder.typeIcon;
        CheckBox checkBox = holder.checkBox;
        // The range bar's constraint params are changed in place below, so its start edge follows
        // whichever of the checkbox or the type icon is visible for this row type.
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) holder.rangeView.getLayoutParams();
        boolean disabled;
        int startTime;
        int endTime;
        int duration;
        // Objects of other types keep zero volume, and only clips load a bitmap, so audio and
        // unknown rows get the placeholder.
        float progress = 0.0F;
        Bitmap bitmap = null;
        if(object instanceof ClipItem ) {
            ClipItem clipItem = (ClipItem) object;
            // A muted clip is shown unchecked: the checkbox means "enabled", the inverse of
            // isMuted.
            disabled = clipItem.isMuted();
            startTime = clipItem.getStartTime();
            endTime = clipItem.getEndTime();
            duration = clipItem.getDuration();
            progress = clipItem.getVolume();

            typeIcon.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked so that restoring state on a reused
            // holder does not report a change for the new item.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(!disabled);
            checkBox.setTag(clipItem);
            checkBox.setOnCheckedChangeListener(listener);

            layoutParams.startToEnd = ViewIds.cb_enabled;

            bitmap = CollageUtils.loadThumbnail(clipItem.getPath());
        } else if (object instanceof AudioModel) {
            AudioModel audio = (AudioModel) object;
            // Whole division by 1000 turns the Us fields into the units used by the clip branch,
            // e.g. endTimeUs 2500000 gives 2500.
            endTime = (int) (audio.endTimeUs / 1000L);
            startTime = (int) (audio.startTimeUs / 1000L);
            duration = (int) (audio.durationUs / 1000L);
            progress = audio.volume;

            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setTag(audio);
            typeIcon.setOnClickListener(listener);

            checkBox.setVisibility(View.GONE);

            layoutParams.startToEnd = ViewIds.iv_type_icon;
        } else {
            // No type-specific view is touched here, so the checkbox and icon keep the visibility
            // from the holder's last bind.
            startTime = 0;
            duration = 0;
            endTime = 0;
        }

        ImageView imageView = holder.thumbnail;
        // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
        if (bitmap == null || bitmap.isRecycled()) {
            imageView.setImageResource(ButtonDrawables.thumbnail_placeholder);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setTag(object);
        imageView.setOnClickListener(listener);

        holder.startTime.setText(FormatUtils.formatTime(startTime));
        holder.endTime.setText(FormatUtils.formatTime(endTime));
        CollageUtils.applyReverseEffect(holder.rangeView, duration, startTime, endTime);
        holder.rangeView.setOnRangeChangedListener(listener);
        holder.rangeView.setTag(object);

        // Volume is scaled to the 0..100 bar and truncated, e.g. 0.75 becomes 75 and 0.999 becomes
        // 99.
        holder.progressBar.setProgress((int) (progress * 100));
        holder.progressBar.setTag(object);
        holder.progressBar.setOnSeekBarChangeListener(listener);

        ImageView badgeView = holder.badge;
        // findViewById gives null when the layout has no badge view, so the badge is optional.
        if (badgeView != null) {
            if (object instanceof AudioModel) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);

                // Identity comparison: an equal but distinct object is not shown as selected.
                if(selected == object) {
                    badgeView.setImageResource(ButtonDrawables.badge_selected);
                } else {
                    badgeView.setImageResource(ButtonDrawables.badge_normal);
                }

                badgeView.setTag(object);
                badgeView.setOnClickListener(listener);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.item_edit, parent, false
        );
        return new ItemHolder(root);
    }

    /**
     * Looks up each row view once when the holder is created, so binding does not search the view
     * tree again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView startTime;
        TextView endTime;
        ImageView thumbnail;
        ImageView badge;

        RangeSeekBar rangeView;
        SeekBar progressBar;
        CheckBox checkBox;
        ImageView typeIcon;

        ItemHolder(View root) {
            super(root);
            startTime = root.findViewById(ViewIds.tv_start_time);
            endTime = root.findViewById(ViewIds.tv_end_time);
            thumbnail = root.findViewById(ViewIds.iv_thumbnail);
            badge = root.findViewById(ViewIds.iv_badge);

            rangeView = root.findViewById(ViewIds.range_bar);
            checkBox = root.findViewById(ViewIds.cb_enabled);
            typeIcon = root.findViewById(ViewIds.iv_type_icon);
            progressBar = root.findViewById(ViewIds.seek_progress);
        }
    }

    public void setSelected(Object selected) {
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
