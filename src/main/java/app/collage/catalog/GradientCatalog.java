package app.collage.catalog;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.ViewGroup;

import app.collage.model.icon.IconItem;
import app.collage.operation.Operation;
import app.gradient.model.GradientBackground;
import com.bramerel.app.collage.render.op.split.SplitPattern;
import com.media.editor.core.gl.operation.aspect.AspectOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists the pickers and editors offer (gradients, aspect ratios) and the helpers that size a
 * preview to an aspect ratio inside the space it has.
 */
public final class GradientCatalog {

    /**
     * Colour sets for the gradient backgrounds; a gradient's style is its index here.
     */
    private static final int[][] GRADIENT_COLORS = {
            {0xFFFF5F6D, 0xFFFFC371},
            {0xFF36D1DC, 0xFF5B86E5},
            {0xFF11998E, 0xFF38EF7D},
            {0xFFFC466B, 0xFF3F5EFB},
            {0xFFF7971E, 0xFFFFD200},
            {0xFF834D9B, 0xFFD04ED6},
            {0xFF232526, 0xFF414345},
            {0xFFEE9CA7, 0xFFFFDDE1},
    };

    /** Width over height of each aspect ratio entry, with its label. */
    private static final String[] ASPECT_TITLES = {"1:1", "4:5", "3:4", "2:3", "9:16", "16:9", "4:3"};
    private static final float[] ASPECT_RATIOS = {1f, 4f / 5f, 3f / 4f, 2f / 3f, 9f / 16f, 16f / 9f, 4f / 3f};

    private static Context context;

    private GradientCatalog() {
    }

    /**
     * Keeps the application context for later lookups.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * A new list on every call, so a picker may change an item's angle without touching others.
     */
    public static List<GradientBackground> gradients() {
        List<GradientBackground> list = new ArrayList<>();
        for (int i = 0; i < GRADIENT_COLORS.length; i++) {
            GradientBackground bg = new GradientBackground();
            bg.setStyle(i);
            bg.setAngle(1);
            bg.setColors(GRADIENT_COLORS[i].clone());
            list.add(bg);
        }
        return list;
    }

    /**
     * The gradients as operations, for lists that hold any operation.
     */
    public static List<Operation> getAll() {
        return new ArrayList<>(gradients());
    }

    public static List<Operation> getAspectOperations() {
        List<Operation> list = new ArrayList<>();
        for (int i = 0; i < ASPECT_RATIOS.length; i++) {
            list.add(new AspectOperation(ASPECT_TITLES[i], ASPECT_RATIOS[i]));
        }
        return list;
    }

    /**
     * The list the video screens choose from: the aspect ratios, so an index into it is also an
     * index into getAspectOperations. Every caller passes false for both flags, and they select
     * nothing more.
     */
    public static List<Operation> getOperationList(boolean withGradients, boolean withBackgrounds) {
        return getAspectOperations();
    }

    /**
     * The frames: "none" first, then one per picture under assets/frames.
     */
    public static List<Operation> loadAssetItems(AssetManager assets) {
        List<Operation> list = new ArrayList<>();
        list.add(new IconItem(null));
        try {
            String[] files = assets.list("frames");
            if (files != null) {
                for (String file : files) {
                    list.add(new IconItem("frames/" + file));
                }
            }
        } catch (java.io.IOException ignored) {
        }
        return list;
    }

    /**
     * The split patterns: the plain picture first, then its mirrored and repeated layouts
     * (unless singleOnly). A GPU that resolves false gets only the patterns that sample once.
     */
    public static List<Operation> loadOverlays(boolean singleOnly, boolean capable) {
        List<Operation> list = new ArrayList<>();
        list.add(new SplitPattern("Normal", null, true));
        if (singleOnly) {
            return list;
        }
        list.add(new SplitPattern("Mirror L", " texel = texture2D(inputImageTexture, vec2(0.5 - abs(coordX - 0.5), coordY)).rgb;", false));
        list.add(new SplitPattern("Mirror R", " texel = texture2D(inputImageTexture, vec2(0.5 + abs(coordX - 0.5), coordY)).rgb;", false));
        list.add(new SplitPattern("Mirror T", " texel = texture2D(inputImageTexture, vec2(coordX, 0.5 - abs(coordY - 0.5))).rgb;", false));
        list.add(new SplitPattern("Mirror B", " texel = texture2D(inputImageTexture, vec2(coordX, 0.5 + abs(coordY - 0.5))).rgb;", false));
        list.add(new SplitPattern("Quad", " texel = texture2D(inputImageTexture, vec2(0.5 - abs(coordX - 0.5), 0.5 - abs(coordY - 0.5))).rgb;", false));
        if (capable) {
            list.add(new SplitPattern("Twins", " texel = texture2D(inputImageTexture, vec2(fract(coordX * 2.0), coordY)).rgb;", false));
            list.add(new SplitPattern("Grid", " texel = texture2D(inputImageTexture, fract(vec2(coordX, coordY) * 2.0)).rgb;", false));
        }
        return list;
    }

    /**
     * Sizes view to the largest width-over-height ratio box that fits container's current size.
     */
    public static void applyRatio(View container, float ratio, View view) {
        fit(view, container.getWidth(), container.getHeight(), ratio);
    }

    public static void fitContainer(View container, float ratio, View view) {
        applyRatio(container, ratio, view);
    }

    /**
     * Sizes both views alike inside container.
     */
    public static void fitToRatio(View container, float ratio, View view, View overlayView) {
        applyRatio(container, ratio, view);
        if (overlayView != null) {
            applyRatio(container, ratio, overlayView);
        }
    }

    /**
     * Sizes view to the largest ratio box inside width × height.
     */
    public static void fitView(ViewGroup parent, float width, float height, float ratio, View view) {
        fit(view, width, height, ratio);
    }

    public static void applyGradient(View parent, float width, float height, float ratio, View view) {
        fit(view, width, height, ratio);
    }

    /**
     * A wide space gives the full height, a tall one the full width: 1000 × 500 at 1:1 gives
     * 500 × 500, at 16:9 gives 888 × 500.
     */
    private static void fit(View view, float width, float height, float ratio) {
        if (width <= 0 || height <= 0 || ratio <= 0) {
            return;
        }
        int w;
        int h;
        if (width / height > ratio) {
            h = (int) height;
            w = (int) (height * ratio);
        } else {
            w = (int) width;
            h = (int) (width / ratio);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(w, h);
        } else {
            params.width = w;
            params.height = h;
        }
        view.setLayoutParams(params);
    }
}
