/*
 * Binds a list of ClipItem objects into rows for trimming a clip, with a range bar, start and end
 * labels, four step buttons, a thumbnail and a selection badge. Every view reports to the same
 * CollageMusicFragment and carries the data the callback needs in its tag: the bound item alone,
 * or an Object array with the clip and the views it updates. Because of that, the fragment can
 * refresh labels and the bar from the tag alone, without finding the holder. As in the other
 * adapter, the selected item is matched by identity when rows are bound.
 */
package app.template.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.overlay2.widget.item.ClipItem;
import app.collage.fragment.CollageMusicFragment;
import app.collage.ui2.ButtonDrawables;
import app.collage.ui2.LayoutIds;
import app.collage.ui2.ViewIds;
import app.media.util3.CollageUtils;
import app.util.FormatUtils;

import com.android.view.RangeSeekBar;

import java.util.List;

public class RangeItemAdapter extends RecyclerView.Adapter<RangeItemAdapter.RangeItemHolder> {

    private final CollageMusicFragment listener;
    /**
     * Every non-null entry must be a ClipItem, since onBindViewHolder casts without a type check.
     */
    private final List<Object> items;

    private Object selected;

    public RangeItemAdapter(CollageMusicFragment listener, List<Object> items) {
        this.listener = listener;
        this.items = items;
    }

    // The tag carries the clip together with the views the action updates.
    private void bindActions(ImageView imgAction, ClipItem clip, TextView textView,
                             RangeSeekBar rangeSeekBar) {
        // The array order is clip, the label to refresh, then the range bar.
        imgAction.setOnClickListener(listener);
        imgAction.setTag(new Object[]{clip, textView, rangeSeekBar});
    }

    public Object getSelected() {
        return selected;
    }

    @Override
    public void onBindViewHolder(RangeItemHolder holder, int position) {
        Object item = items.get(position);
        // A null entry leaves the reused holder as it was last bound.
        if (item == null) {
            return;
        }
        ClipItem clip = (ClipItem) item;

        RangeSeekBar rangeSeekBar = holder.rangeBar;
        CollageUtils.applyReverseEffectOf(rangeSeekBar, clip);
        rangeSeekBar.setOnRangeChangedListener(listener);
        // This tag is [clip, start label, end label], a different shape from the step buttons'
        // [clip, label, bar], so the listener must know which view sent it before reading it.
        rangeSeekBar.setTag(new Object[]{clip, holder.startTime, holder.endTime});

        ImageView imgCover = holder.thumbnail;
        ImageView imgBadge = holder.badge;

        Bitmap bitmap = CollageUtils.loadThumbnail(clip.getPath());
        // Without a usable bitmap the cover is cleared, so a reused holder does not keep its
        // earlier image. There is no placeholder here.
        if (bitmap != null && !bitmap.isRecycled()) {
            imgCover.setImageBitmap(bitmap);
        } else {
            imgCover.setImageDrawable(null);
        }
        imgCover.setTag(item);
        imgCover.setOnClickListener(listener);

        holder.startTime.setText(FormatUtils.formatTime(clip.getStartTime()));
        holder.endTime.setText(FormatUtils.formatTime(clip.getEndTime()));

        // Left and right buttons of one end share the same label and bar; the listener tells them
        // apart by the sending view.
        bindActions(holder.startLeft, clip, holder.startTime, rangeSeekBar);
        bindActions(holder.startRight, clip, holder.startTime, rangeSeekBar);
        bindActions(holder.endLeft, clip, holder.endTime, rangeSeekBar);
        bindActions(holder.endRight, clip, holder.endTime, rangeSeekBar);

        if (imgBadge != null) {
            if (selected == item) {
                imgBadge.setImageResource(ButtonDrawables.badge_selected);
            } else {
                // The enabled flag is read from the view and never set by this adapter, so it
                // reflects the layout or other code, and it persists on a reused holder.
                if (imgBadge.isEnabled()) {
                    imgBadge.setImageResource(ButtonDrawables.badge_normal);
                } else {
                    imgBadge.setImageResource(ButtonDrawables.badge_disabled);
                }
            }

            imgBadge.setTag(item);
            imgBadge.setOnClickListener(listener);
        }
    }

    @Override
    public RangeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(
                LayoutIds.item_range, parent, false
        );
        return new RangeItemHolder(root);
    }
    /**
     * Caches the row's views; the badge may be null if the layout lacks it.
     */
    static class RangeItemHolder extends RecyclerView.ViewHolder {
        TextView startTime, endTime;
        ImageView thumbnail, badge;
        ImageView startLeft, startRight;
        ImageView endLeft, endRight;
        RangeSeekBar rangeBar;

        RangeItemHolder(View root) {
            super(root);
            thumbnail = root.findViewById(ViewIds.iv_thumbnail);
            badge = root.findViewById(ViewIds.iv_badge);

            rangeBar = root.findViewById(ViewIds.range_bar);
            startTime = root.findViewById(ViewIds.tv_range_start);
            startLeft = root.findViewById(ViewIds.iv_start_left);
            startRight = root.findViewById(ViewIds.iv_start_right);

            endTime = root.findViewById(ViewIds.tv_range_end);
            endLeft = root.findViewById(ViewIds.iv_end_left);
            endRight = root.findViewById(ViewIds.iv_end_right);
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
