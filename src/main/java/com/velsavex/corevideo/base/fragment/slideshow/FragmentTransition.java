/*
 * Grid of slideshow transitions that allows several to be selected at once, kept in selectedTrans.
 * Choosing the NoTransition entry clears the set. Position 0 is shown selected whenever the set is
 * empty.
 */
package com.velsavex.corevideo.base.fragment.slideshow;

import android.widget.ImageView;

import com.velsavex.corephoto.ops.core.BgOperation;
import com.velsavex.corevideo.SlideshowMediaActivity;
import com.velsavex.corevideo.base.fragment.base.FragmentGrid;
import com.velsavex.corevideo.effects.transition.basic.NoTransition;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentTransition extends FragmentGrid {
    /**
     * getSelectedTrans hands out this list itself, not a copy.
     */
    private List<BgOperation> selectedTrans = new CopyOnWriteArrayList<>();

    public List<BgOperation> getSelectedTrans() {
        return selectedTrans;
    }

    @Override
    protected void markSelected(int position, ImageView iv) {
        // && binds tighter than ||, so position 0 is highlighted when the set is empty, and any
        // other op is highlighted when it is in the set.
        if ((position == 0) && (selectedTrans.size() == 0) || selectedTrans.contains(ops.get(position))) {
            iv.setBackground(borderDrawable);
        } else {
            iv.setBackground(null);
        }
    }

    @Override
    protected void onOpClick(int position) {
        BgOperation op = ops.get(position);
        if (op instanceof NoTransition) {
            selectedTrans.clear();
        } else {
            // Drops ops.get(0), taken to be the "none" entry, before toggling the tapped op. A
            // second tap on an op removes it.
            selectedTrans.remove(ops.get(0));
            if (selectedTrans.contains(op)) {
                selectedTrans.remove(op);
            } else {
                selectedTrans.add(op);
            }
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void populateOps() {
        ops = ((SlideshowMediaActivity) getActivity()).getTransitions();
    }
}
