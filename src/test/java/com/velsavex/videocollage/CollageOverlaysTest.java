/*
 * Drives the collage editor to add a sticker, a text and a GIF, gives each one its own time range
 * by dragging a range bar, then presses Done and checks the draft handed to the next screen. Every
 * add follows the same order: click a toolbar button, find the opened panel with shown, pick an
 * item, wait in added for the GL thread and main looper to settle, then drag the panel's thumbs
 * with range. The activity and preview fields are set at the start of the one test and read by
 * every helper. done takes the draft from the INTENT_PARAMS extra of the next started activity.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.BaseApp;
import app.collage.IdRes;
import app.editor.overlay2.VideoOverlayView;
import app.sticker.ui.StickerFragment;
import app.sticker.ui.TextEditorFragment;
import app.trim.overlay.TrimOverlayFragment;
import c.h.a.d.media.overlay.ImageOverlay;
import collage.draft.model.CollageDraft;
import com.android.view.RangeSeekBar;
import com.velsavex.videocollage.gif.GifFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A sticker, a text and a GIF laid over the collage, each shown for its own part of the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CollageOverlaysTest {

    /**
     * A fresh folder per test holds the generated clip and photo, so files never carry over
     * between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CollageVideoActivity activity;
    private VideoOverlayView view;

    @Test
    public void aStickerATextAndAGifReachTheDraftEachWithItsRange() throws Exception {
        // Libraries load inside the test because the class has no class-level setup; prepare must
        // run before open so preferences and permissions are in place.
        EditorScreen.loadLibraries();
        EditorScreen.prepare();
        activity = EditorScreen.open(new Intent());
        view = EditorScreen.preview(activity);
        // The video is made without sound, since sound is null.
        EditorScreen.fill(activity, EditorScreen.video(tmp.getRoot(), null), EditorScreen.png(tmp.getRoot()));

        // The second sticker of the first folder.
        click(R.id.btn_sticker);
        // shown looks the panel up by its class name as fragment tag, so it returns null if the
        // panel was added under any other tag.
        StickerFragment stickers = shown(StickerFragment.class);
        ((RecyclerView) stickers.getChildFragmentManager().getFragments().get(0).getView())
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        // Adapter position 1 is the second item, which the assertion below expects as the file
        // ending /stickers/basic/2.webp.
        stickers.requireView().findViewById(IdRes.doneButton).performClick();
        added();
        // On the bar's 0 to 100 scale, range(10, 40) becomes start 0.1 and end 0.4 in the draft.
        range(10, 40);

        click(R.id.btn_text);
        TextEditorFragment text = shown(TextEditorFragment.class);
        ((EditText) text.requireView().findViewById(IdRes.textInput)).setText("Hi");
        // This click confirms the typed text; the draft then holds it as an opacity overlay whose
        // image ends with /text_0.png.
        text.requireView().findViewById(IdRes.d).performClick();
        added();
        range(30, 90);

        // The GIF is copied out of the assets by an AsyncTask, here run at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override has to be in place before the GIF item is tapped, or the copy
        // would wait on a background executor the test never runs.
        click(R.id.btn_gif);
        ((RecyclerView) shown(GifFragment.class).requireView()).findViewHolderForAdapterPosition(2).itemView.performClick();
        added();
        range(50, 70);

        CollageDraft draft = done();
        // Each list must hold exactly one overlay, so a repeated add or an overlay filed under the
        // wrong kind fails here.
        assertEquals(1, draft.imageOverlays.size());
        assertRange(draft.imageOverlays.get(0), "/stickers/basic/2.webp", 0.1f, 0.4f);
        assertEquals(1, draft.opacityOverlays.size());
        assertRange(draft.opacityOverlays.get(0), "/text_0.png", 0.3f, 0.9f);
        assertEquals(1, draft.gifOverlays.size());
        assertRange(draft.gifOverlays.get(0), "/gif/gifs-3.gif", 0.5f, 0.7f);
    }

    /**
     * Only the end of the path is compared, so the folder the overlay file lives in does not
     * matter; the actual path is the failure message.
     */
    private static void assertRange(ImageOverlay overlay, String path, float start, float end) {
        assertTrue(overlay.getImageUri().getPath(), overlay.getImageUri().getPath().endsWith(path));
        assertEquals(start, overlay.getStartF(), 1e-6);
        assertEquals(end, overlay.getEndF(), 1e-6);
    }

    /**
     * Idling the main looper after the click lets posted work, such as fragment transactions,
     * finish before the next lookup.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    /** The new overlay is set up on the GL thread, then selected, which opens the time range panel. */
    private void added() throws Exception {
        // The main looper runs first, then settle alternates between the GL thread and the main
        // looper until neither has work left.
        ShadowLooper.idleMainLooper();
        EditorScreen.settle(view);
    }

    /** Drags both thumbs of the time range panel's bar (0 to 100). */
    private void range(float start, float end) {
        RangeSeekBar bar = shown(TrimOverlayFragment.class).requireView().findViewById(R.id.range_seek_bar);
        // The track starts a thumb's radius (10 dp) inside the padding; here it is 100 px long.
        float x0 = bar.getPaddingLeft() + 10 * bar.getResources().getDisplayMetrics().density;
        // A margin of x0 on each side leaves exactly 100 px of track, one pixel per unit; touches
        // use y 20, the middle of the 40 px height.
        bar.layout(0, 0, (int) (2 * x0 + 100), 40);
        // The start thumb is dragged from the track's start and the end thumb from its end:
        // range(10, 40) moves them from x0 to x0 + 10 and from x0 + 100 to x0 + 40.
        drag(bar, x0, x0 + start);
        drag(bar, x0 + 100, x0 + end);
    }

    private static void drag(RangeSeekBar bar, float from, float to) {
        // The events go straight to onTouchEvent, bypassing the window, with the same event time
        // for down, move and up.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 20, 0));
    }

    private CollageDraft done() throws InterruptedException {
        // The back press leaves the time range panel that the last add opened before Done is
        // clicked.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Done is ignored for 1.5 s after a sticker or text was added.
        Thread.sleep(1500);
        // After the wait, Done shows a dialog whose positive button starts the export screen.
        click(R.id.btn_done);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity returns null when nothing was started, and the call on it then
        // fails the test.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra("INTENT_PARAMS");
    }
}
