package com.bramerel.app.collage.layout;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.collage.IdRes;

/**
 * Outlines the selected cell of a split template over the GL view while its lines are dragged.
 */
public class TemplateLayoutHelper {

    private final View frame;
    private final ViewGroup container;
    private int topOffset;
    private boolean shown;

    public TemplateLayoutHelper(View root) {
        container = root.findViewById(IdRes.container);
        frame = new View(root.getContext());
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke((int) (2 * root.getResources().getDisplayMetrics().density), Color.WHITE);
        frame.setBackground(outline);
        frame.setVisibility(View.GONE);
        container.addView(frame, new FrameLayout.LayoutParams(0, 0));
    }

    /** Where the GL view (the container's first child) starts, once laid out. */
    public void measure() {
        topOffset = container.getChildAt(0).getTop();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public void hide() {
        shown = false;
        frame.setVisibility(View.GONE);
    }

    /** rect is in GL view pixels; leftOffset is the GL view's left in the container. */
    public void update(RectF rect, int width, int height, int leftOffset) {
        if (rect == null || !shown) {
            hide();
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        params.width = (int) Math.min(rect.width(), width);
        params.height = (int) Math.min(rect.height(), height);
        params.leftMargin = (int) rect.left + leftOffset;
        params.topMargin = (int) rect.top + topOffset;
        frame.setLayoutParams(params);
        frame.setVisibility(View.VISIBLE);
    }
}
