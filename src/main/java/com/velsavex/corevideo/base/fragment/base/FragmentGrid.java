/*
 * Base for fragments that show a grid of operations and let the user pick one. A subclass fills
 * ops in populateOps, which onCreate calls only while ops is still null. onCreateView wraps ops in
 * a square-cell grid adapter that is created once and reused when the view is recreated. A tap
 * goes through onOpClick, which stores curIndex, notifies the OpSelectListener with the chosen
 * operation and refreshes the grid so markSelected moves the border to the new cell.
 */
package com.velsavex.corevideo.base.fragment.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavex.corephoto.operation.common.BgOperation;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corevideo.R;
import com.xcsz.module.base.BaseApp;

import java.util.List;

public abstract class FragmentGrid extends Fragment{
    protected int curIndex;
    protected List<BgOperation> ops;
    protected BaseAdapter gridAdapter;
    private int partItemSize;
    protected Drawable borderDrawable;
    private OpSelectListener listener;

    public int getCurIndex() {
        return curIndex;
    }

    protected abstract void populateOps();

    /**
     * Called for every cell from getView; clearing the background on unselected cells matters
     * because convertView is recycled and may still carry the border from an earlier position.
     */
    protected void markSelected(int i, ImageView iv) {
        if (i == curIndex) {
            iv.setBackgroundDrawable(borderDrawable);
        } else {
            iv.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Eight cells per screen width: a 1080 px screen gives 135 px square cells.
        partItemSize = BaseApp.getScreenWidth(getActivity()) / 8;
        if (borderDrawable == null){
            borderDrawable = getActivity().getResources().getDrawable(R.drawable.border_selected_video_op);
        }
        if(ops == null){
            populateOps();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.frag_grid, container, false);
        GridView gv = (GridView) result.findViewById(R.id.ops_gv);
        final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(partItemSize, partItemSize);
        // Kept in the field so a recreated view gets the same adapter; the adapter reads ops and
        // curIndex at draw time, so changes show up after notifyDataSetChanged.
        if (gridAdapter == null){
            gridAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return ops == null? 0 : ops.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = new ImageView(getActivity());
                        convertView.setPadding(10, 10, 10, 10);
                    }
                    convertView.setLayoutParams(lp);
                    // A position past the end of ops returns the view without setting an image or
                    // selection state.
                    if (position < ops.size()) {
                        BgOperation op = ops.get(position);
                        ImageView iv = (ImageView) convertView;
                        // An icon path takes precedence over a bitmap held by the operation
                        // itself.
                        if(op.getIconPath() != null){
                            iv.setImageBitmap(FileNameHelper.getInstance().loadBitmap(op.getIconPath()));
                        }else{
                            iv.setImageBitmap(op.getIconBitmap());
                        }
                        markSelected(position, iv);
                    }
                    return convertView;
                }
            };
        }
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener((parent, view, position, id) -> onOpClick(position));
        return result;
    }

    /**
     * The position comes from the grid, so it is below ops.size(); the listener is told before the
     * grid redraws.
     */
    protected void onOpClick(int position) {
        this.curIndex = position;
        if(listener != null){
            listener.onOpSelected(curIndex, ops.get(curIndex));
        }
        gridAdapter.notifyDataSetChanged();
    }

    public void setListener(OpSelectListener listener) {
        this.listener = listener;
    }

    public interface OpSelectListener{
        void onOpSelected(int curIndex, BgOperation op);
    }
}
