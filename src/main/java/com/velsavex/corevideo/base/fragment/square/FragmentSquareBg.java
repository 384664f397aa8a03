/*
 * Lets the user choose the square video background: a blur of adjustable strength, or a solid
 * color picked from a palette image. Each choice updates bgType and either blurLevel or bgColor,
 * then reports the pair to BgListener. getBgValue returns the blur level for blur and the color
 * for any other type.
 */
package com.velsavex.corevideo.base.fragment.square;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.velsavex.corevideo.R;

public class FragmentSquareBg extends Fragment {
    public static final int BG_TYPE_BLUR = 1;
    public static final int BG_TYPE_COLOR = 2;
    public static final int BG_TYPE_GRAPH = 3;

    private static final int MAX_BLUR_LEVEL = 30;
    public static final int DEFAULT_BLUR_LEVEL = 20;

    private Bitmap colorPaletteBitmap;
    private BgListener listener;

    /**
     * Starts as a blur at level 20 with white as the stored color.
     */
    private int bgType = BG_TYPE_BLUR;
    private int bgColor = Color.WHITE;
    private int blurLevel = DEFAULT_BLUR_LEVEL;

    public int getBgType() {
        return bgType;
    }

    public int getBgValue() {
        return (bgType == BG_TYPE_BLUR) ? blurLevel : bgColor;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.frag_square_bg, container, false);
        ImageView boomIv = rootView.findViewById(R.id.operation_iv);
        // Tapping this icon switches back to blur and keeps the last blur level.
        boomIv.setOnClickListener(v -> {
            bgType = BG_TYPE_BLUR;
            listener.onBgChanged(bgType, blurLevel);
        });

        SeekBar blurSB = rootView.findViewById(R.id.blur_bg_sb);
        blurSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Treats progress as a percentage of MAX_BLUR_LEVEL. For example, 50 gives 0.5
                    // * 30 = 15, truncated to an int.
                    float percentage = progress * 1.0F / 100;
                    blurLevel = (int) (percentage * MAX_BLUR_LEVEL);
                    bgType = BG_TYPE_BLUR;
                    listener.onBgChanged(bgType, blurLevel);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the bar from the kept level, so the default 20 gives 20/30*100 = 66.
        if (listener != null) {
            int blurProgress = (int) (blurLevel * 1.0F / MAX_BLUR_LEVEL * 100);
            blurSB.setProgress(blurProgress);
        }

        // Decoded once and kept across view re-creation, since each touch and the layout pass
        // sample it.
        if (colorPaletteBitmap == null) {
            colorPaletteBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.color_palette);
        }

        View operationsLl = rootView.findViewById(R.id.operations_ll);
        View colorPickerV = rootView.findViewById(R.id.operation_color_picker);
        LinearLayout.LayoutParams colorPickerParam = (LinearLayout.LayoutParams) colorPickerV.getLayoutParams();
        int colorPaletteWidth = colorPaletteBitmap.getWidth();
        operationsLl.setOnTouchListener((view, motionEvent) -> {
            float x = motionEvent.getX();
            // Centres the picker marker under the finger.
            colorPickerParam.leftMargin = (int) x - colorPickerV.getWidth() / 2;
            colorPickerV.setLayoutParams(colorPickerParam);

            // Maps the touch x onto a palette column and samples row 10. For example, a 500-wide
            // view, a 1000-wide palette and x = 250 give column 500. Column 0 and positions past
            // either edge are ignored.
            int colorX = (int) (x / view.getWidth() * colorPaletteWidth);
            if (colorX > 0 && colorX < colorPaletteWidth) {
                bgColor = colorPaletteBitmap.getPixel(colorX, 10);
                bgType = BG_TYPE_COLOR;
                listener.onBgChanged(bgType, bgColor);
            }
            // Consumes every touch so drags keep arriving.
            return true;
        });

        // Place the picker over the palette position matching the current color
        operationsLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = operationsLl.getWidth();
                // Scans view columns left to right for the first palette pixel whose RGB matches
                // bgColor, ignoring alpha. If nothing matches, the picker stays where it is.
                for (int i = 0; i < width; i++) {
                    int colorX = (int) (i * 1.0F / width * colorPaletteWidth);
                    if ((colorPaletteBitmap.getPixel(colorX, 10) & 0xFFFFFF) == (bgColor & 0xFFFFFF)) {
                        colorPickerParam.leftMargin = i - colorPickerV.getWidth() / 2;
                        colorPickerV.setLayoutParams(colorPickerParam);
                        break;
                    }
                }
                // Removed after one pass so the picker is placed only on the first layout.
                operationsLl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }

    public void setListener(BgListener listener) {
        this.listener = listener;
    }

    public interface BgListener {
        void onBgChanged(int bgType, int value);
    }
}
