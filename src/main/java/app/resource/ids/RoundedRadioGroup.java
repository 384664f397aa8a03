/*
 * Styles the buttons inside a RadioGroup as one segmented control. Stroke width, corner radius,
 * tint and checked text colour start from resource defaults, and XML attributes override them in
 * the constructor. After inflation, and again on each setTintColor call, refreshChildren walks the
 * children. It gives each one a text colour list and a background built from two drawable
 * resources, and overlaps neighbours by one stroke width. The inner CornerHelper picks which
 * corners of each background are rounded, from the child's position and the group's orientation.
 * The constructor must finish before any styling runs, because styleButton reads cornerHelper.
 */
package app.resource.ids;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

public class RoundedRadioGroup extends RadioGroup {

    /**
     * readAttributes always overwrites this, falling back to android white when the attribute is
     * missing.
     */
    private int checkedTextColor = -1;
    /**
     * Field initializers run after the RadioGroup constructor and before readAttributes, so these
     * values are only defaults taken from resources.
     */
    private Resources resources = getResources();
    private int tintColor = resources.getColor(ColorIds.defaultTintColor);
    private int strokeWidth = (int) getResources().getDimension(DimenIds.strokeWidthDimen);
    private Float cornerRadius = getResources().getDimension(DimenIds.cornerRadiusDimen);

    public RoundedRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(attributeSet);
        // Built after readAttributes so the helper gets the attribute radius rather than the
        // resource default; the boxed Float is unboxed here.
        cornerHelper = new CornerHelper(cornerRadius);
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Reads the attributes listed in StyleableIds.styleableAttrs, with no default style
        // attribute or style resource.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                attributeSet, StyleableIds.styleableAttrs, 0, 0
        );

        try {
            strokeWidth = (int) attributes.getDimension(
                    StyleableIds.strokeWidthIndex,
                    getResources().getDimension(DimenIds.strokeWidthDimen));

            cornerRadius = attributes.getDimension(
                    StyleableIds.cornerRadiusIndex,
                    getResources().getDimension(DimenIds.cornerRadiusDimen));

            tintColor = attributes.getColor(
                    StyleableIds.tintColorIndex,
                    getResources().getColor(ColorIds.defaultTintColor));

            checkedTextColor = attributes.getColor(
                    StyleableIds.textColorIndex,
                    getResources().getColor(android.R.color.white));
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the getters throws.
            attributes.recycle();
        }
    }

    /**
     * Keeps one 8-value radii array per position shape, built once from the radius. It also
     * remembers the last count and index, so repeated lookups for the same position reuse the
     * chosen array.
     */
    private class CornerHelper {
        private final int normalRes = DrawableIds.normalDrawable;
        private final int selectedRes = DrawableIds.selectedDrawable;

        private float radius;
        /**
         * 0.1dp converted to pixels for the current display, e.g. 0.2px at density 2, used for
         * every corner that is not fully rounded.
         */
        private final float minRadius =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());

        /**
         * -1 means no position has been computed yet, so the first getRadii call always selects an
         * array.
         */
        private int count = -1;
        private int index = -1;


        /**
         * Each array follows the GradientDrawable.setCornerRadii layout: x/y pairs for top-left,
         * top-right, bottom-right and bottom-left.
         */
        private final float[] firstRadii;
        private final float[] lastRadii;
        private final float[] middleRadii;
        private final float[] singleRadii;

        private final float[] topRadii;
        private final float[] bottomRadii;

        private float[] cornerRadii;

        public CornerHelper(float radius) {
            this.radius = radius;
            // Horizontal first child: only the left-hand corners, top-left and bottom-left, get
            // the full radius.
            this.firstRadii = new float[]{
                    radius, radius,
                    minRadius, minRadius,
                    minRadius, minRadius,
                    radius, radius
            };
            // Horizontal last child: only the right-hand corners, top-right and bottom-right, get
            // the full radius.
            this.lastRadii = new float[]{
                    minRadius, minRadius,
                    radius, radius,
                    radius, radius,
                    minRadius, minRadius
            };
            this.middleRadii = new float[]{
                    minRadius, minRadius, //top left
                    minRadius, minRadius, // top right
                    minRadius, minRadius, // bottom right
                    minRadius, minRadius  // bottom left

            };

            this.topRadii = new float[]{
                    radius, radius, //top left
                    radius, radius, // top right
                    minRadius, minRadius, // bottom right
                    minRadius, minRadius  // bottom left

            };

            this.bottomRadii = new float[]{
                    minRadius, minRadius, //top left
                    minRadius, minRadius, // top right
                    radius, radius, // bottom right
                    radius, radius  // bottom left

            };

            this.singleRadii = new float[]{
                    radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius
            };
        }

        private int indexOfChild(View child) {
            return RoundedRadioGroup.this.indexOfChild(child);
        }

        private int countChildren() {
            return RoundedRadioGroup.this.getChildCount();
        }

        /**
         * Worked case: with three children in a horizontal group, index 0 gives firstRadii, 1
         * gives middleRadii and 2 gives lastRadii. In a vertical group the ends get topRadii and
         * bottomRadii. A lone child gets singleRadii in either orientation.
         */
        private void updateRadii(int count, int index) {
            // The cache key is count and index only; orientation is read only when one of them
            // changes.
            if (this.count != count || this.index != index) {
                this.count = count;
                this.index = index;

                if (count == 1) {
                    cornerRadii = singleRadii;
                } else {
                    if (index == 0) {
                        //first
                        if (RoundedRadioGroup.this.getOrientation() == RadioGroup.HORIZONTAL) {
                            cornerRadii = firstRadii;
                        } else {
                            cornerRadii = topRadii;
                        }
                    } else if (index == count - 1) {
                        //last
                        if (RoundedRadioGroup.this.getOrientation() == RadioGroup.HORIZONTAL) {
                            cornerRadii = lastRadii;
                        } else {
                            cornerRadii = bottomRadii;
                        }
                    } else {
                        cornerRadii = middleRadii;
                    }
                }
            }
        }

        /**
         * A view that is not a child gets index -1, which selects middleRadii when the group has
         * two or more children.
         */
        public float[] getRadii(View child) {
            updateRadii(
                    countChildren(),
                    indexOfChild(child)
            );
            return cornerRadii;
        }

        public int getNormalRes() {
            return normalRes;
        }

        public int getSelectedRes() {
            return selectedRes;
        }

    }

    private CornerHelper cornerHelper;

    /**
     * Every child must be a Button, and both drawable resources must inflate to GradientDrawable,
     * or the casts throw ClassCastException.
     */
    @SuppressWarnings("deprecation")
    private void styleButton(View child) {
        final int normalRes = cornerHelper.getNormalRes();
        final int selectedRes = cornerHelper.getSelectedRes();

        // The first matching state wins: pressed gives gray, unpressed and unchecked gives the
        // tint, unpressed and checked gives checkedTextColor.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked}, //normal
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}, //checked
                },
                new int[]{
                        Color.GRAY,
                        tintColor,
                        checkedTextColor
                }
        );

        ((Button)child).setTextColor(colorStateList);

        //styling buttons
        Drawable normal = resources.getDrawable(normalRes).mutate();
        // Both drawables are mutated so that setColor, setStroke and setCornerRadii change only
        // this child's copies, not other users of the same resource.
        Drawable selected = resources.getDrawable(selectedRes).mutate();

        ((GradientDrawable) normal).setColor(tintColor);
        ((GradientDrawable) normal).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) selected).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) normal).setCornerRadii(cornerHelper.getRadii(child));
        ((GradientDrawable) selected).setCornerRadii(cornerHelper.getRadii(child));

        // A new state list is made per child, so each background carries that child's own corner
        // radii.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, normal);

        // setBackground exists only from API 16 (JELLY_BEAN); older versions use
        // setBackgroundDrawable, hence the deprecation suppression above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.setBackground(stateListDrawable);
        } else {
            child.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * Restyles every child, then gives all but the last new layout params with a negative trailing
     * margin of strokeWidth. For example, a 2px stroke makes each button overlap the next by 2px.
     * Only width, height and weight are copied, so any other margin or gravity already on a child
     * is replaced.
     */
    public void refreshChildren() {
        final int buttonCount = super.getChildCount();
        for (int i = 0; i < buttonCount; i++) {
            View child = getChildAt(i);
            styleButton(child);

            // The last child has no following neighbour, so its layout params are left untouched.
            if (i == buttonCount - 1) {
                break;
            }

            // LayoutParams here resolves to RadioGroup.LayoutParams, so the cast expects children
            // laid out by this group.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            LayoutParams newLayoutParams = new LayoutParams(
                    layoutParams.width,
                    layoutParams.height,
                    layoutParams.weight
            );

            // negative margin lets neighbouring buttons share a single border line
            if (getOrientation() == RadioGroup.HORIZONTAL) {
                // Horizontal groups overlap on the right edge; vertical groups overlap on the
                // bottom edge.
                newLayoutParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newLayoutParams.setMargins(0, 0, 0, -strokeWidth);
            }

            child.setLayoutParams(newLayoutParams);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only at this point, so styling happens here rather than
        // in the constructor.
        refreshChildren();
    }

    /**
     * Restyles all children with the new tint; this also rebuilds each child's layout params from
     * scratch.
     */
    public void setTintColor(int color) {
        tintColor = color;
        refreshChildren();
    }

}
