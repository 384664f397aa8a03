/*
 * GL view events come in through the GlListener methods; the ones that change views are posted to
 * the UI thread, and most are passed on to hooks that do nothing here. initHelpers and
 * initOnFirstSurface are each guarded by a flag so they run at most once. The panel keeps two
 * lists: menuItemsShown, the list last shown as the menu, and currentItems, which switchMode may
 * replace with a sub list, so popState can put the menu back. Every open part fills the single
 * panelContent frame, so opening one discards the last. Taps, slider moves and colour picks go to
 * the attached Listener, and each call site skips them when none is attached.
 */
package editor.view.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.base2.ActivityRefs;
import app.collage.IdRes;
import app.collage.LayoutRes;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.render.ui.TransformImageView;
import com.bramerel.app.collage.ui.EditorScreen;
import editor.view.base.factory.ViewFactory;

import java.io.InputStream;
import java.util.List;

/**
 * Base of the editor screens' controllers. It listens to the GL view and turns its events into
 * the hooks below, and it owns the bottom panel: one list shown as the menu of whoever is
 * attached with setListener, and over it one open part at a time (a sub list, a slider, a colour
 * row or a view that a tool makes). currentMode names the open part, -1 when only the menu shows.
 */
public class EditorHelperBase implements GlListener {

    /** Fixed colours the colour row offers. */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFFD81B60, 0xFF6D4C41};

    /**
     * Host screen; its runOnUiThread, resources, assets and layout inflater back every view the
     * panel builds.
     */
    protected EditorScreen activity;
    protected View rootView;
    protected ViewGroup container;
    /** The work area around the picture; a tap on it cancels the current edit. */
    protected View closeButton;
    /**
     * The panel's outer view: setVisible, setOffset, showItemList's gradient and animateThen's
     * fade act on it; it is null when root lacks the id.
     */
    protected View bottomBar;
    protected View headerView;
    /** The panel restoreMainMenu brings back: this controller's own. */
    protected EditorHelperBase menuPanel;

    /** The list the panel shows, as menu or as sub list. */
    public List<Operation> currentItems;
    /** Highlighted entry of currentItems, -1 for none. */
    public int selectedIndex = -1;
    protected int currentMode = -1;
    public boolean sliderEnabled;
    /**
     * Colour resource ids for showSlider's bar; 0 in sliderProgressColor keeps the default tint,
     * and the track colour is applied only when the progress colour is set.
     */
    public int sliderProgressColor;
    public int sliderTrackColor;
    protected boolean redrawNeeded;
    /**
     * Colour resource ids of showItemList's top-to-bottom gradient behind the bar, applied only
     * when topColor is not 0.
     */
    protected int topColor;
    protected int bottomColor;

    /**
     * Null until setListener; every place that calls it checks for null first, so panel input is
     * dropped while nothing is attached.
     */
    private Listener listener;
    /**
     * The list last passed to fillList as the menu; popState compares currentItems against it to
     * tell that a sub list replaced the menu.
     */
    private List<Operation> menuItemsShown;
    /**
     * Row of entry views rebuilt by fillList; refreshMenu marks its children by selectedIndex.
     */
    private LinearLayout menuList;
    /**
     * Frame holding the one open part: openContent shows it, closeContent hides it, and popState
     * reads that visibility.
     */
    private FrameLayout panelContent;
    private TextView panelTitle;
    private TextView statusText;
    private View progress;
    /**
     * Guards that make initHelpers and initOnFirstSurface run at most once per controller.
     */
    private boolean initialized;
    private boolean surfaceInitialized;

    /**
     * Looks up the panel views on root by id; an id the layout lacks leaves its field null, and
     * the panel methods check those fields before use.
     */
    public EditorHelperBase(EditorScreen activity, View root) {
        this.activity = activity;
        this.rootView = root;
        this.container = root.findViewById(IdRes.container);
        this.closeButton = root.findViewById(IdRes.editor_area);
        this.bottomBar = root.findViewById(IdRes.bottom_bar);
        this.menuList = root.findViewById(IdRes.menu_list);
        this.panelContent = root.findViewById(IdRes.panel_content);
        this.panelTitle = root.findViewById(IdRes.panel_title);
        this.statusText = root.findViewById(IdRes.status_text);
        this.progress = root.findViewById(IdRes.progress);
        this.menuPanel = this;
    }

    /**
     * Replaces any earlier listener; views already built report to the new one, because each
     * callback reads the field when it fires.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // ---- life cycle, called by the host activity ----

    /** Runs once the constructor is done: builds the helpers. */
    public void onInit() {
        ensureInitialized();
    }

    /**
     * The flag is set before initHelpers runs, so a call back into ensureInitialized from inside
     * initHelpers does not start it again.
     */
    protected void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            initHelpers();
        }
    }

    protected void initHelpers() {
    }

    /** Runs on the GL thread once, after the first surface set up the lists. */
    protected void initOnFirstSurface() {
    }

    protected void onInitView() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    /**
     * INVISIBLE keeps the root's layout space, unlike GONE.
     */
    public void setUserVisible(boolean isVisibleToUser) {
        rootView.setVisibility(isVisibleToUser ? View.VISIBLE : View.INVISIBLE);
    }

    /** The tool bar buttons' ids. */
    public void onMenuItemSelected(int id) {
    }

    protected void openSettings() {
    }

    protected void addStatusView() {
    }

    public void updateLayout() {
    }

    public void onSubItemSelected(int id) {
    }

    // ---- GL events ----

    @Override
    public void showProgress() {
        // The spinner is a view, so the change is posted to the UI thread rather than run on the
        // calling thread.
        activity.runOnUiThread(() -> setLoading(true));
    }

    @Override
    public void hideProgress() {
        activity.runOnUiThread(() -> setLoading(false));
    }

    @Override
    public void onSurfaceCreated() {
        // onSurfaceReady runs for every new surface; initOnFirstSurface runs only for the first,
        // after onSurfaceReady, so it can rely on what that hook set up.
        onSurfaceReady();
        if (!surfaceInitialized) {
            surfaceInitialized = true;
            initOnFirstSurface();
        }
    }

    @Override
    public void onSurfaceChanged(boolean sizeChanged) {
        // The size flag is ignored: onLayoutReady runs on every surface change.
        onLayoutReady();
    }

    @Override
    public void onFirstFrame() {
        // Posted so onRenderReady, and the onImagesLoaded it calls, run on the UI thread.
        activity.runOnUiThread(this::onRenderReady);
    }

    @Override
    public void onReady() {
        // Both onReady and the first frame end in onImagesLoaded(false), so that hook can run
        // twice for one picture.
        onImagesLoaded(false);
    }

    /**
     * Captured frames and overlay events pass straight to the hooks below, on the thread the GL
     * view calls from.
     */
    @Override
    public void onImageCaptured(Bitmap bitmap) {
        onImageReady(bitmap);
    }

    @Override
    public void onOverlaySelected(TransformImageView overlay) {
        onOverlayTapped(overlay);
    }

    @Override
    public void onOverlayUpdated(TransformImageView overlay) {
        onOverlayChanged(overlay);
    }

    @Override
    public void onOverlayRemoved(TransformImageView overlay) {
    }

    @Override
    public void onRecordStatus(int status) {
    }

    public void onSurfaceReady() {
    }

    public void onLayoutReady() {
    }

    public void onImagesLoaded(boolean hasMore) {
    }

    public void onImageReady(Bitmap bitmap) {
    }

    public void onOverlayTapped(TransformImageView overlay) {
    }

    public void onOverlayChanged(TransformImageView overlay) {
    }

    /** The first frame is drawn: the picture is ready to be shown. */
    protected void onRenderReady() {
        onImagesLoaded(false);
    }

    protected void clearOverlays() {
    }

    /**
     * Closes the open part through popState, which also reports onPanelClosed(false) when one was
     * open.
     */
    protected void resetView() {
        popState();
        currentMode = -1;
    }

    /**
     * Shows a saved picture: the preview screen opens with it, and its "done" closes this editor
     * too (see the host's onActivityResult).
     */
    protected void deliverResult(Uri uri) {
        // The finishEditing hook runs before the preview activity is started.
        finishEditing();
        Intent intent = new Intent(activity, ActivityRefs.photoPreviewActivity);
        intent.setData(uri);
        activity.startActivityForResult(intent, 1010);
    }

    protected void finishEditing() {
    }

    // ---- the panel ----

    /** Shows currentItems as the menu of the attached listener. */
    public void showItemList() {
        // Recorded first so that a later switchMode, which swaps currentItems, can be undone by
        // popState.
        menuItemsShown = currentItems;
        closeContent();
        currentMode = -1;
        // topColor and bottomColor are resource ids, resolved by color().
        if (bottomBar != null && topColor != 0) {
            bottomBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color(topColor), color(bottomColor)}));
        }
        // As a menu, taps go to onMenuItemClicked and long taps to onMenuItemLongClicked.
        fillList(currentItems, true);
    }

    /** Shows currentItems as the sub list of mode. */
    protected void switchMode(int mode) {
        // menuItemsShown is left alone here, which is how popState knows the list is a sub list to
        // replace.
        currentMode = mode;
        // A null view leaves the frame empty but visible and untitled, which popState then counts
        // as an open part.
        openContent(null, null);
        // In a sub list, taps go to onItemSelected and long taps to onItemLongClicked.
        fillList(currentItems, false);
    }

    public void showSlider(int mode, int titleRes, float value) {
        currentMode = mode;
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        // Value 0 to 1 becomes 0 to 100, truncated: 0.456 gives 45. The change listener is
        // attached after this, so the starting value is not reported.
        seekBar.setProgress((int) (value * 100));
        if (sliderProgressColor != 0) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color(sliderProgressColor)));
            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(color(sliderTrackColor)));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Every step is reported while dragging, e.g. progress 37 as 0.37.
                    listener.setSplitValue(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position, once the finger lifts.
                if (listener != null) {
                    listener.onSliderStopped(seekBar.getProgress() / 100f);
                }
            }
        });
        openContent(seekBar, activity.getString(titleRes));
    }

    /** Two sliders, values 0 to 1: onFirstSliderChanged and onSecondSliderChanged. */
    public void showTwoSliders(int mode, float first, float second) {
        currentMode = mode;
        LinearLayout sliders = new LinearLayout(activity);
        sliders.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 2; i++) {
            final boolean isFirst = i == 0;
            SeekBar seekBar = new SeekBar(activity);
            seekBar.setMax(100);
            // Same scale as showSlider, set before the listener is attached, so nothing fires for
            // the start values.
            seekBar.setProgress((int) ((isFirst ? first : second) * 100));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // isFirst is fixed per bar by the loop, so the top bar drives
                    // onFirstSliderChanged and the bottom one onSecondSliderChanged.
                    if (listener != null && isFirst) {
                        listener.onFirstSliderChanged(progress / 100f);
                    } else if (listener != null) {
                        listener.onSecondSliderChanged(progress / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders.addView(seekBar);
        }
        openContent(sliders, null);
    }

    /** The tool's own view: factory.createView(progress, value). */
    public void showCustomSlider(ViewFactory factory, int mode, int progress, float value) {
        currentMode = mode;
        // The factory's view fills the frame; the mode is recorded, but that view's input does not
        // pass through the Listener here.
        openContent(factory.createView(progress, value), null);
    }

    /** A colour row; the current colour is marked. */
    public void showRange(int mode, int current) {
        currentMode = mode;
        LinearLayout row = new LinearLayout(activity);
        // 40dp in pixels: at density 2.0 each swatch is 80 by 80.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        for (int c : COLORS) {
            View swatch = new View(activity);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(c);
            // The marked swatch gets a grey border of size/8 (10 pixels at density 2.0), the
            // others 1 pixel; current must equal a COLORS entry as ARGB, otherwise none is marked.
            shape.setStroke(c == current ? size / 8 : 1, Color.GRAY);
            swatch.setBackground(shape);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    // Reports the ARGB value itself, not a resource id.
                    listener.onColorSelected(c);
                }
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        openContent(row, null);
    }

    /**
     * Closes the open part and shows the menu again. False when only the menu was showing.
     */
    public boolean popState() {
        // && binds tighter than ||: open when the frame is showing, or when currentItems is no
        // longer the list shown as the menu.
        boolean open = panelContent != null && panelContent.getVisibility() == View.VISIBLE
                || menuItemsShown != currentItems;
        closeContent();
        // Puts the menu list back only when a sub list replaced it; if showItemList never ran,
        // nothing is restored.
        if (menuItemsShown != null && menuItemsShown != currentItems) {
            currentItems = menuItemsShown;
            fillList(currentItems, true);
        }
        currentMode = -1;
        // Closing with nothing open stays silent.
        if (open && listener != null) {
            listener.onPanelClosed(false);
        }
        return open;
    }

    /**
     * Closes the open part, then runs endListener after the panel faded out and in again. True
     * when a part was open.
     */
    public boolean animateThen(AnimatorListenerAdapter endListener) {
        // The panel is closed first, so the fade plays over the menu.
        boolean closed = popState();
        if (bottomBar == null) {
            // Without a bar the end listener runs at once and gets null for the animation, so it
            // must not use that argument.
            endListener.onAnimationEnd(null);
            return closed;
        }
        // Alpha goes from 1 to 0.3 and back within 200 ms; endListener fires after that.
        ObjectAnimator fade = ObjectAnimator.ofFloat(bottomBar, View.ALPHA, 1f, 0.3f, 1f);
        fade.setDuration(200);
        fade.addListener(endListener);
        fade.start();
        return closed;
    }

    public void setLoading(boolean loading) {
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusText(String text) {
        if (statusText != null) {
            statusText.setText(text);
            // A null text hides the line instead of showing it empty.
            statusText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /** Shows the selection and, when scroll is set, brings it into view. */
    protected void refreshMenu(boolean scroll) {
        if (menuList == null) {
            return;
        }
        for (int i = 0; i < menuList.getChildCount(); i++) {
            // selectedIndex -1 matches no child and clears every mark.
            menuList.getChildAt(i).setSelected(i == selectedIndex);
        }
        // Out-of-range indexes skip the scroll; requestChildFocus passes the child up to its
        // parents so a scrolling parent can bring it into view.
        if (scroll && selectedIndex >= 0 && selectedIndex < menuList.getChildCount()) {
            menuList.requestChildFocus(menuList.getChildAt(selectedIndex), menuList.getChildAt(selectedIndex));
        }
    }

    public void reset() {
        // Clears the mark without scrolling; the entries themselves stay.
        selectedIndex = -1;
        refreshMenu(false);
    }

    public void setVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOffset(int x, int y) {
        if (bottomBar != null) {
            // Translation moves only the drawing; the bar's layout space stays where it was.
            bottomBar.setTranslationX(x);
            bottomBar.setTranslationY(y);
        }
    }

    private int color(int colorRes) {
        return activity.getResources().getColor(colorRes);
    }

    private void openContent(View content, String title) {
        if (panelContent == null) {
            return;
        }
        // The previous content is dropped, so only one part is open at a time.
        panelContent.removeAllViews();
        if (content != null) {
            panelContent.addView(content);
        }
        panelContent.setVisibility(View.VISIBLE);
        if (panelTitle != null) {
            panelTitle.setText(title);
            // A null title hides the title line.
            panelTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    private void closeContent() {
        if (panelContent != null) {
            // The content views are discarded, not kept; the next open builds new ones.
            panelContent.removeAllViews();
            panelContent.setVisibility(View.GONE);
        }
        if (panelTitle != null) {
            panelTitle.setVisibility(View.GONE);
        }
    }

    /** One view per entry: its thumbnail and title. A menu entry's tap goes to onMenuItemClicked. */
    private void fillList(List<Operation> items, boolean asMenu) {
        if (menuList == null) {
            return;
        }
        // Cleared first, so a null list leaves the row empty.
        menuList.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        for (int i = 0; i < items.size(); i++) {
            Operation item = items.get(i);
            View view = inflater.inflate(LayoutRes.editor_menu_item, menuList, false);
            ImageView icon = view.findViewById(IdRes.item_icon);
            // The asset picture when the entry has an asset path, else the entry's own thumbnail.
            Bitmap thumbnail = thumbnail(item);
            if (thumbnail != null) {
                icon.setImageBitmap(thumbnail);
            } else {
                icon.setVisibility(View.GONE);
            }
            TextView title = view.findViewById(IdRes.item_title);
            String text = item.getTitle();
            // Only when both title and picture are missing; an asset path menus/menu_tilt.png
            // would then show as menu_tilt.png.
            if (text == null && thumbnail == null && item.getAssetPath() != null) {
                // No art and no title: the file name stands in.
                text = Uri.parse(item.getAssetPath()).getLastPathSegment();
            }
            title.setText(text);
            // An entry with neither title nor file name shows no text line.
            title.setVisibility(text == null ? View.GONE : View.VISIBLE);
            // The mark comes from selectedIndex, so the selection survives a rebuild.
            view.setSelected(i == selectedIndex);
            // Copied into a final local so each view's lambda keeps its own index.
            final int position = i;
            view.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                // asMenu is fixed when the list is built, so the same position means a menu entry
                // or a sub-list entry depending on the call that built it.
                if (asMenu) {
                    listener.onMenuItemClicked(position);
                } else {
                    listener.onItemSelected(position);
                }
            });
            view.setOnLongClickListener(v -> {
                if (listener != null) {
                    if (asMenu) {
                        listener.onMenuItemLongClicked(position);
                    } else {
                        listener.onItemLongClicked(position);
                    }
                }
                // Consumed even with no listener, so a long tap never also counts as a tap.
                return true;
            });
            menuList.addView(view);
        }
    }

    private Bitmap thumbnail(Operation item) {
        // An asset path takes priority; if opening or decoding fails, the result is null and
        // getThumbnail is not tried.
        if (item.getAssetPath() != null) {
            // try-with-resources closes the asset stream on both paths.
            try (InputStream in = activity.getAssets().open(item.getAssetPath())) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        return item.getThumbnail();
    }

    /**
     * What the panel tells whoever is attached to it. Every callback does nothing unless
     * overridden.
     */
    public interface Listener {
        default void onMenuItemClicked(int position) {
        }

        default void onMenuItemLongClicked(int position) {
        }

        default void onItemSelected(int position) {
        }

        default void onItemLongClicked(int position) {
        }

        default void setSplitValue(float value) {
        }

        default void onSliderChanged(float value) {
        }

        default void onFirstSliderChanged(float value) {
        }

        default void onSecondSliderChanged(float value) {
        }

        default void onSliderStopped(float value) {
        }

        default void onColorSelected(int color) {
        }

        default void onIntensityChanged(float value) {
        }

        default void onPanelClosed(boolean operationChanged) {
        }

        default void onImageSelected(TransformImageView image) {
        }

        default void onImageDeselected(TransformImageView image) {
        }

        default void onImageRemoved(TransformImageView image) {
        }
    }
}
