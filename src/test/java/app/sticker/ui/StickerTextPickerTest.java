/*
 * Tests the sticker picker and the text editor fragments inside a bare AppCompatActivity. show
 * adds a fragment to the content view on the back stack, then idles the looper so the commit and
 * view creation finish before the test reaches into the fragment's views. Each test stores the
 * fragment's callback result in a local array, and two of them check that finishing pops the
 * fragment off.
 */
package app.sticker.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.FreshPreferences;
import app.collage.IdRes;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = app.base2.BaseApp.class)
public class StickerTextPickerTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows the picker on the back stack, as the editors do. */
    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a_tapped_asset_sticker_comes_back_by_its_path() {
        StickerFragment picker = new StickerFragment();
        Bundle args = new Bundle();
        args.putInt("MAX_STICKER_COUNT", 10);
        picker.setArguments(args);
        // A one-element array lets the lambda store the result, because locals it captures must be
        // effectively final.
        String[][] picked = new String[1][];
        picker.setListener(stickers -> picked[0] = stickers);
        show(picker);

        // The first child fragment's view is the sticker grid. Adapter position 1 is the sticker
        // at "stickers/basic/2.webp", the path checked below.
        RecyclerView grid = (RecyclerView) picker.getChildFragmentManager().getFragments().get(0).getView();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The counter reads picked over maximum.
        assertEquals("1 / 10", ((TextView) picker.requireView().findViewById(IdRes.countText)).getText().toString());
        picker.requireView().findViewById(IdRes.doneButton).performClick();
        idle();

        assertArrayEquals(new String[]{"stickers/basic/2.webp"}, picked[0]);
        // Done pops the back stack, so the activity holds no fragments afterwards.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void a_picked_sticker_can_be_unpicked_at_the_limit() {
        StickerFragment picker = new StickerFragment();
        Bundle args = new Bundle();
        args.putInt("MAX_STICKER_COUNT", 1);
        picker.setArguments(args);
        show(picker);

        RecyclerView grid = (RecyclerView) picker.getChildFragmentManager().getFragments().get(0).getView();
        // At a limit of 1, a second tap on the same cell unpicks it, bringing the count back to 0.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("0 / 1", ((TextView) picker.requireView().findViewById(IdRes.countText)).getText().toString());
    }

    @Test
    public void an_empty_text_is_refused_and_a_typed_one_is_saved_as_an_image() {
        TextEditorFragment editor = new TextEditorFragment();
        // saved[0] receives the image path and saved[1] the typed text.
        String[] saved = new String[2];
        editor.setOnImageSavedListener((path, text) -> {
            saved[0] = path;
            saved[1] = text;
        });
        show(editor);
        EditText input = editor.requireView().findViewById(IdRes.textInput);

        // The text is set and then cleared, so the input reaches empty through a change rather
        // than starting out empty.
        input.setText("x");
        input.setText("");
        editor.requireView().findViewById(IdRes.d).performClick();
        idle();
        // With empty input, the click gives no callback and the editor stays as the only fragment.
        assertNull(saved[0]);
        assertSame(editor, activity.getSupportFragmentManager().getFragments().get(0));

        input.setText("Hi");
        // Idling before the click lets any work posted by the text change run first.
        idle();
        editor.requireView().findViewById(IdRes.d).performClick();
        idle();
        assertEquals("Hi", saved[1]);
        // The text comes back as a non-empty .png file, and the editor is popped.
        assertTrue(saved[0].endsWith(".png") && new File(saved[0]).length() > 0);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
