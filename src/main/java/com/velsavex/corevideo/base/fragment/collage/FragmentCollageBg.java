/*
 * Shows the collage background panel: a top menu plus three sub-panels for a palette color, border
 * width and radius, and a grid of pattern backgrounds, each sending its choice to the hosting
 * BaseCollageActivity. Tapping a menu entry hides the menu group, shows one sub-panel and wires
 * its controls through showBgOp, showBorderOp or showGraphOp; the blur entry instead asks the
 * activity to pick a photo. The palette bitmap, the last picked color and the grid adapter live in
 * fields, so reopening a panel reuses them. onBackPressed closes whichever sub-panel is open and
 * brings the menu back.
 */
package com.velsavex.corevideo.base.fragment.collage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.velsavex.corephoto.model.op.BgOperation;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.support.GraphOpsProvider;
import com.velsavex.corevideo.R;
import com.velsavex.corevideo.base.BaseCollageActivity;
import com.velsavex.corevideo.base.listener.BackPressHandler;
import com.xcsz.module.base.BaseApp;

import java.util.List;

public class FragmentCollageBg extends Fragment implements BackPressHandler {
    /**
     * Pattern operations shown in the graph grid, loaded once together with the adapter on the
     * first showGraphOp call.
     */
    protected List<BgOperation> ops;
    private Group menuGroup;
    private Group bgColorGroup;
    private Group borderGroup;
    private Group graphGroup;
    private Bitmap colorPaletteBitmap;
    /**
     * Starts with a zero alpha byte; the palette match in onGlobalLayout masks alpha off, so only
     * the RGB part must equal a palette pixel.
     */
    private int bgColor = 0xffffff;
    private BaseAdapter gridAdapter;

    @SuppressLint("ClickableViewAccessibility")
    private void showBgOp(View view) {
        // Decoded once and cached, so later visits to the color panel skip the decode.
        if (colorPaletteBitmap == null) {
            colorPaletteBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.color_palette);
        }
        View bgOperationColorPicker = view.findViewById(R.id.operation_color_picker);
        View bgOperationColorPalatte = view.findViewById(R.id.operation_color_palette);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgOperationColorPicker
                .getLayoutParams();

        // Bitmap width in pixels, used to map a view x position to a palette column.
        final int width = colorPaletteBitmap.getWidth();
        bgOperationColorPalatte.setOnTouchListener((v, event) -> {
            float eventX = event.getX();
            // Centers the picker on the touch point by shifting left half its width; it moves even
            // when the touch is outside the palette.
            layoutParams.leftMargin = (int) eventX - bgOperationColorPicker.getWidth() / 2;
            bgOperationColorPicker.setLayoutParams(layoutParams);

            // Scales view x to a bitmap column; e.g. a 540 px wide view, a 1080 px bitmap and a
            // touch at x=270 give index 540.
            int index = (int) (eventX / v.getWidth() * width);

            // Touches left of or beyond the view give columns outside the bitmap, which getPixel
            // would reject, so they pick nothing; column 0 is skipped too. Row 10 is sampled, so
            // the bitmap needs at least 11 rows.
            if (index > 0 && index < width) {
                bgColor = colorPaletteBitmap.getPixel(index, 10);
                if (getActivity() != null) {
                    ((BaseCollageActivity) getActivity()).updateBgColor(bgColor);
                }
            }
            return true;
        });

        // The palette's width is only known after layout, so the picker is placed against the
        // current color once layout has run.
        bgOperationColorPalatte.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // move the picker to the first palette position matching the current color
                int eventXInt = bgOperationColorPalatte.getWidth();
                // Walks every view x, maps it to a bitmap column as the touch handler does, and
                // stops at the first match; with no match the picker keeps its margin.
                for (int i = 0; i < eventXInt; i++) {
                    int index = (int) (i * 1.0f / eventXInt * width);

                    if ((0xffffff & colorPaletteBitmap.getPixel(index, 10)) == (0xffffff & bgColor)) {
                        layoutParams.leftMargin = (int) (i - bgOperationColorPicker.getWidth() / 2);
                        bgOperationColorPicker.setLayoutParams(layoutParams);
                        break;
                    }
                }
                // Removing itself keeps this to a single run, but each showBgOp call registers a
                // new one.
                bgOperationColorPalatte.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void showBorderOp(View view) {
        // Without an attached activity neither seek bar is initialized or wired.
        BaseCollageActivity activity = (BaseCollageActivity) getActivity();
        if (activity != null) {
            SeekBar width = view.findViewById(R.id.width_operation_sb);
            // Seek bar progress is width times 2000; onProgressChanged divides by 2000, so
            // progress 100 means width 0.05.
            width.setProgress((int) (activity.getBorderWidth() * 100 * 20));
            width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float temp = progress * 1.0f / 100 / 20;
                    if (getActivity() != null) {
                        ((BaseCollageActivity) getActivity()).updateBorderWidth(temp);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            SeekBar radius = view.findViewById(R.id.radius_operation_sb);
            // Radius uses a factor of 1000, so progress 100 maps back to radius 0.1.
            radius.setProgress((int) (activity.getBorderRadius() * 100 * 10));
            radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    float temp = progress * 1.0f / 100 / 10;
                    if (getActivity() != null) {
                        ((BaseCollageActivity) getActivity()).updateBorderRadius(temp);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


    }

    private void showGraphOp(View view) {
        GridView gridView = view.findViewById(R.id.ops_gv);

        // The adapter and ops list are built on the first visit only; later visits reattach the
        // same adapter.
        if (gridAdapter == null) {
            ops = GraphOpsProvider.getGraphOps();

            // Each cell is a square one eighth of the screen width, e.g. 135 px on a 1080 px
            // screen; one params object is shared by every cell.
            int unit = BaseApp.getScreenWidth(getActivity()) / 8;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(unit, unit);
            gridAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return ops == null ? 0 : ops.size();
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
                    // Recycled cells keep their padding; new ones get 10 px on each side.
                    if (convertView == null) {
                        convertView = new ImageView(getActivity());
                        convertView.setPadding(10, 10, 10, 10);
                    }

                    convertView.setLayoutParams(params);

                    if (position < ops.size()) {
                        BgOperation opWrapper = ops.get(position);
                        ImageView imgView = (ImageView) convertView;
                        // Ops with an image path are loaded from file through FileNameHelper on
                        // every bind; otherwise the op's in-memory bitmap is shown.
                        if (opWrapper.getImagePath() != null) {
                            imgView.setImageBitmap(FileNameHelper.getInstance().loadBitmap(opWrapper.getImagePath()));
                        } else {
                            imgView.setImageBitmap(opWrapper.getBitmap());
                        }
                        markSelected(position, imgView);
                    }
                    return convertView;
                }

            };
        }

        gridView.setAdapter(gridAdapter);
        // Clicks pass the op at the clicked position straight to the activity.
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).updateBgOp(ops.get(position));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_collage_bg, container,
                false);
        menuGroup = view.findViewById(R.id.menu_grp);
        bgColorGroup = view.findViewById(R.id.bg_color_grp);
        borderGroup = view.findViewById(R.id.bg_border_grp);
        graphGroup = view.findViewById(R.id.bg_graph_grp);

        // Only the menu group starts visible; a sub-panel appears only after its menu entry is
        // tapped.
        bgColorGroup.setVisibility(View.GONE);
        borderGroup.setVisibility(View.GONE);
        graphGroup.setVisibility(View.GONE);

        TextView menuBgBlur = view.findViewById(R.id.menu_bg_blur);
        TextView menuBgColor = view.findViewById(R.id.menu_bg_color);
        TextView menuBgBorder = view.findViewById(R.id.menu_bg_border);
        TextView menuBgGraph = view.findViewById(R.id.menu_bg_graph);

        menuBgColor.setOnClickListener(v -> {
            menuGroup.setVisibility(View.GONE);
            bgColorGroup.setVisibility(View.VISIBLE);

            showBgOp(view);
        });
        menuBgBlur.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((BaseCollageActivity) getActivity()).pickPhotoForBg();
            }
        });
        menuBgBorder.setOnClickListener(v -> {
            menuGroup.setVisibility(View.GONE);
            borderGroup.setVisibility(View.VISIBLE);
            showBorderOp(view);
        });
        menuBgGraph.setOnClickListener(v -> {
            menuGroup.setVisibility(View.GONE);
            graphGroup.setVisibility(View.VISIBLE);
            showGraphOp(view);
        });


        return view;
    }

    /**
     * Returns the last palette pixel picked, alpha included, or the initial value if nothing was
     * picked.
     */
    public int getBgColor() {
        return bgColor;
    }

    private void onOpClick(int index) {

    }

    private void markSelected(int index, ImageView imgView) {

    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // Back is consumed only while the menu is hidden, meaning a sub-panel is open, and all
        // groups are bound; otherwise false lets the caller handle it.
        if (menuGroup != null && bgColorGroup != null && borderGroup != null && graphGroup != null && menuGroup.getVisibility() == View.GONE) {
            handled = true;
            menuGroup.setVisibility(View.VISIBLE);
            bgColorGroup.setVisibility(View.GONE);
            borderGroup.setVisibility(View.GONE);
            graphGroup.setVisibility(View.GONE);
        }
        return handled;
    }
}
