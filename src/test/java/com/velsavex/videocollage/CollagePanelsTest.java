/*
 * Checks that the editor's panels reach the draft or the clip: border, background colour,
 * background music, a cell's volume and start time, and the arrow that moves a part's end. setUp
 * fills the editor with a video that has sound and a photo, and keeps the activity, its preview
 * and the first overlay as a ClipItem, so tests can read the clip's times directly. done presses
 * back and Done, confirms the resolution dialog found by its fragment tag, and reads the
 * INTENT_PARAMS extra. The other helpers fill the three-field time dialog and find the music row's
 * range bar.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.base2.BaseApp;
import app.collage.fragment.MusicTrackFragment;
import app.editor.overlay2.VideoOverlayView;
import app.editor.overlay2.widget.item.ClipItem;
import c.h.a.d.media.AudioModel;
import collage.draft.model.CollageDraft;
import com.android.view.RangeSeekBar;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The editor's panels: each change reaches the draft that Done hands to export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CollagePanelsTest {

    /**
     * A fresh folder per test holds the tone, the clip, the photo and the picked music file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CollageVideoActivity activity;
    private VideoOverlayView view;
    private ClipItem clip;

    /**
     * Native libraries load once for the whole class rather than before each test.
     */
    @BeforeClass
    public static void loadLibraries() {
        EditorScreen.loadLibraries();
    }

    @Before
    public void setUp() throws Exception {
        EditorScreen.prepare();
        // The tone is written before the video because video() records it as the clip's sound; a
        // non-null sound gives the clip an audio track.
        Uri sound = EditorScreen.wav(tmp.getRoot());
        activity = EditorScreen.open(new Intent());
        view = EditorScreen.preview(activity);
        EditorScreen.fill(activity, EditorScreen.video(tmp.getRoot(), sound), EditorScreen.png(tmp.getRoot()));
        // Overlay 0 is the video, since fill picks the video before the photo.
        clip = (ClipItem) view.getOverlays().get(0);
    }

    @Test
    public void borderBackgroundMusicAndAPartsRangeAndVolumeReachTheDraft() throws Exception {
        // Progress 40 on the width bar and 50 on the radius bar become 40/2000 = 0.02 and 50/1000
        // = 0.05, as asserted below.
        click(R.id.btn_border);
        ((SeekBar) activity.findViewById(R.id.width_sb)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.radius_sb)).setProgress(50);

        // The colour strip: red is its third block of eight.
        click(R.id.btn_background);
        // This click comes before the colour strip is touched; the strip is read only after it.
        click(R.id.button_trim);
        View strip = activity.findViewById(R.id.color_bar);
        // Aiming at the middle of the third block keeps the touch inside it despite rounding: for
        // a width of 800, x is 250, inside 200 to 300.
        float x = strip.getWidth() * 2.5f / 8;
        // A down event alone picks the colour; no up is sent.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));

        click(R.id.btn_music_track);
        click(R.id.music_empty);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", pick.getType());
        // The picked file is a new tone in a new folder, so it is not the clip's own sound file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(EditorScreen.wav(tmp.newFolder())));
        ShadowLooper.idleMainLooper();
        MusicTrackFragment music = (MusicTrackFragment) activity.getSupportFragmentManager().findFragmentByTag(MusicTrackFragment.class.getName());
        // The music's row: its range bar tells the panel the new window, as a drag would.
        RangeSeekBar bar = musicBar(activity.findViewById(R.id.music_list));
        // The window is given in ms, 500 to 1500, with fromUser true; the draft keeps it in µs as
        // 500000 and 1500000.
        music.onRangeChanged(bar, 500, 1500, true);

        // Selecting the first cell opens its panel with the volume and range buttons.
        EditorScreen.tapCell(view, 0);
        click(R.id.volume_button);
        SeekBar volume = activity.findViewById(R.id.volume_seek_bar);
        // The listener is called directly so fromUser is true; progress 50 becomes a volume of 0.5
        // in the draft.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 50, true);
        // The back press closes the volume row so the range button can be clicked.
        activity.onBackPressed();
        click(R.id.range_button);
        click(R.id.start_time_text);
        // 0 min, 0 s and 300 ms give a start of 300 ms.
        enterTime("0", "0", "300");
        assertEquals(300, clip.getStartTime());

        CollageDraft draft = done();
        assertEquals(0.02f, draft.borderWidth, 1e-6);
        assertEquals(0.05f, draft.borderRadius, 1e-6);
        assertEquals(1, draft.bgType);
        // Only the RGB bits are compared; the alpha is forced opaque, so whatever alpha the draft
        // stores does not matter.
        assertEquals(Color.rgb(229, 57, 53), draft.bgValue & 0xFFFFFF | 0xFF000000);
        AudioModel track = draft.audioModel;
        assertEquals(500000L, track.startTimeUs);
        assertEquals(1500000L, track.endTimeUs);
        assertEquals(0.5f, draft.videoParts.get(0).getVolume(), 1e-6);
        assertEquals(300, draft.videoParts.get(0).getStartTimeMs());
    }

    @Test
    public void aStartPastTheEndIsRefused() {
        EditorScreen.tapCell(view, 0);
        click(R.id.range_button);
        click(R.id.start_time_text);
        // The start must stay a second before the end, here 2 s: 1.5 s is out of range.
        AlertDialog dialog = enterTime("0", "1", "500");
        assertTrue(dialog.isShowing());
        assertEquals(0, clip.getStartTime());
    }

    @Test
    public void theEndArrowMovesAPartsEndLaterUpToTheClipsLength() {
        // The end starts at 1500 ms so one click of the arrow gives 1600; at 2000 ms, the clip's
        // length, a second click leaves it at 2000.
        clip.setEndTime(1500);
        click(R.id.btn_music);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out the list binds its rows; without this getChildAt(0) would be
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 belongs to the first part, which is the clip.
        View later = list.getChildAt(0).findViewById(R.id.iv_end_right);
        later.performClick();
        assertEquals(1600, clip.getEndTime());
        clip.setEndTime(2000);
        later.performClick();
        assertEquals(2000, clip.getEndTime());
    }

    @Test
    public void aPanelShowsInPlaceOfTheMainRowAndTakesTheTapsOnItsControls() {
        // The tap goes through the window, so the touch passes through the view hierarchy as a
        // finger's would.
        EditorScreen.tap(activity.findViewById(R.id.btn_border), 0.5f, 0.5f);
        assertFalse(activity.findViewById(R.id.btn_border).isShown());
        // Mid-way along the width bar: progress 50 of 100, a border of 50/2000.
        EditorScreen.tap(activity.findViewById(R.id.width_sb), 0.5f, 0.5f);
        // The draft is built straight from the activity, without Done.
        assertEquals(0.025f, ((CollageDraft) activity.buildDraft()).borderWidth, 1e-6);
        // A cell's panel opens on its buttons, its volume and range rows closed.
        EditorScreen.tapCell(view, 0);
        assertTrue(activity.findViewById(R.id.volume_button).isShown());
        assertFalse(activity.findViewById(R.id.volume_seek_bar).isShown());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the latest dialog, so the time dialog must be the last one shown; the dialog is
     * returned so the caller can check it stayed open.
     */
    private static AlertDialog enterTime(String min, String sec, String ms) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.min_et)).setText(min);
        ((EditText) dialog.findViewById(R.id.sec_et)).setText(sec);
        ((EditText) dialog.findViewById(R.id.ms_et)).setText(ms);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static RangeSeekBar musicBar(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Every row must hold a range_bar; only the one tagged with an AudioModel counts as the
        // music row, and other rows are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            RangeSeekBar bar = list.getChildAt(i).findViewById(R.id.range_bar);
            if (bar.getTag() instanceof AudioModel) {
                return bar;
            }
        }
        // Reached when no row's bar carries an AudioModel tag.
        throw new AssertionError("no music row");
    }

    private CollageDraft done() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        click(R.id.btn_done);
        ((AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("videoResoDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra("INTENT_PARAMS");
    }
}
