/*
 * Exercises the editor's cells end to end: filling two cells, swapping them with a cell's Move
 * action, selecting a cell by a tap inside its shape, and saving, then reopening, a draft.
 * Libraries load once per class, and setUp resets preferences and activity refs before every test.
 * Each test opens its own editor through EditorScreen.open, on the first two-part shape unless the
 * intent asks for more parts. The export test reads the CollageDraft from the intent started after
 * Done's confirm dialog; the draft test reads it back from storage through DraftUtils.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import app.base2.BaseApp;
import app.editor.overlay2.VideoOverlayView;
import app.editor.overlay2.widget.item.ClipItem;
import app.media.util3.DraftUtils;
import app.overlay.OverlayRegion;
import collage.draft.model.CollageDraft;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The video collage editor: filling, swapping, Done, and the draft it leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CollageVideoActivityTest {

    /**
     * A fresh folder per test holds the generated clip and photo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Native libraries load once for the whole class.
     */
    @BeforeClass
    public static void loadLibraries() {
        EditorScreen.loadLibraries();
    }

    /**
     * Preferences and activity refs are reset before every test, so no test sees another's state.
     */
    @Before
    public void setUp() throws Exception {
        EditorScreen.prepare();
    }

    @Test
    public void twoPickedCellsSwappedReachTheExportDraftInTheirNewPlaces() throws Exception {
        // The clip has no sound, since sound is null.
        Uri video = EditorScreen.video(tmp.getRoot(), null);
        Uri photo = EditorScreen.png(tmp.getRoot());
        CollageVideoActivity activity = EditorScreen.open(new Intent());
        VideoOverlayView view = EditorScreen.preview(activity);

        EditorScreen.fill(activity, video, photo);
        // Before the swap, overlay 0 holds the video.
        assertEquals(video, ((ClipItem) view.getOverlays().get(0)).getUri());

        // Tap the first cell, choose Move in its panel, then tap the second cell.
        EditorScreen.tapCell(view, 0);
        activity.findViewById(R.id.edit_button).performClick();
        EditorScreen.tapCell(view, 1);

        activity.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent export = shadowOf(activity).getNextStartedActivity();
        // The export screen's class is Activity because prepare sets the editor's activity refs to
        // it.
        assertEquals(Activity.class.getName(), export.getComponent().getClassName());
        // Service.class is what prepare puts in ActivityRefs.collageVideoService.
        assertEquals(Service.class, export.getSerializableExtra("INTENT_SERVICE_CLASS"));
        CollageDraft draft = export.getParcelableExtra("INTENT_PARAMS");
        // collageType 3 comes from the INTENT_COLLAGE_TYPE extra that open sets.
        assertEquals(3, draft.collageType);
        assertEquals(200, draft.layoutIndex);
        List<OverlayRegion> parts = draft.videoParts;
        assertEquals(2, parts.size());
        // After the swap, part 0 holds the photo and part 1 the video.
        assertEquals(photo, parts.get(0).getUri());
        assertEquals(false, parts.get(0).isVideo());
        assertEquals(video, parts.get(1).getUri());
        assertEquals(true, parts.get(1).isVideo());
        // 2000 ms is the clip's length: 20 frames recorded 100000 µs apart.
        assertEquals(2000, parts.get(1).getEndTimeMs());
    }

    @Test
    public void aTapInsideACellsShapeSelectsThatCell() throws Exception {
        // The first three-cell shape splits the frame along a diagonal, so both triangles' bounds
        // are the whole frame; 4/5 of the way across and down lies in the second triangle, outside
        // the middle circle. The surface takes the view's size, as the tap lands on the window.
        VideoOverlayView view = EditorScreen.preview(EditorScreen.open(new Intent().putExtra("INTENT_NUM_OF_PARTS", 3)));
        // The surface is sized to the view's own width and height, not the 600 × 600 that preview
        // sets, so window coordinates map straight onto the GL frame.
        EditorScreen.onGl(view, () -> view.onSurfaceChanged(EditorScreen.GL, view.getWidth(), view.getHeight()));
        EditorScreen.tap(view, 0.8f, 0.8f);
        // Identity is checked, so the selected overlay must be the same object, not an equal one.
        assertSame(view.getOverlays().get(1), view.getSelectedOverlay());
    }

    @Test
    public void leavingSavesTheDraftAndReopeningItRestoresTheCells() throws Exception {
        Uri video = EditorScreen.video(tmp.getRoot(), null);
        Uri photo = EditorScreen.png(tmp.getRoot());
        CollageVideoActivity activity = EditorScreen.open(new Intent());
        VideoOverlayView view = EditorScreen.preview(activity);
        EditorScreen.fill(activity, video, photo);

        // With no panel open, the back press shows the save dialog.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Save: the frame is captured as the thumbnail, then the draft is written beside it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Two frames are drawn on the GL thread, where the thumbnail frame is captured.
        EditorScreen.onGl(view, () -> {
            view.onDrawFrame(EditorScreen.GL);
            view.onDrawFrame(EditorScreen.GL);
        });
        List<Pair<CollageDraft, File>> drafts = DraftUtils.loadDrafts(activity);
        // The draft appears some time later, so the list is polled up to 100 times, 100 ms apart
        // (about 10 s), idling the main looper each time and stopping as soon as a draft appears.
        for (int i = 0; i < 100 && drafts.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            drafts = DraftUtils.loadDrafts(activity);
        }
        assertEquals(1, drafts.size());
        CollageDraft saved = drafts.get(0).first;
        // thumbnailPath holds a URI string, so it is parsed before its file is checked.
        assertTrue(new File(Uri.parse(saved.thumbnailPath).getPath()).exists());

        // Reopening passes both the draft and the path of its file, as the draft list does.
        CollageVideoActivity reopened = EditorScreen.open(new Intent()
                .putExtra("INTENT_DRAFT", saved)
                .putExtra("INTENT_DRAFT_PATH", drafts.get(0).second.getAbsolutePath()));
        VideoOverlayView restored = EditorScreen.preview(reopened);
        assertEquals(video, ((ClipItem) restored.getOverlays().get(0)).getUri());
        // The restored first cell still holds a video, not just a URI.
        assertTrue(((ClipItem) restored.getOverlays().get(0)).hasVideo());
        assertEquals(photo, ((ClipItem) restored.getOverlays().get(1)).getUri());
    }
}
