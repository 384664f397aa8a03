/*
 * Opens SettingsActivity with mode and type extras, finds the preference fragment in its
 * container, and clicks rows by their title. It then checks which preferences are shown and what
 * ends up in AppPreferences. shown holds the controller of the last screen opened, so each new
 * open first tears the previous one down, as leaving a screen would. Preferences are reset before
 * each test, because AppPreferences would otherwise keep the first application it was given.
 */
package app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.AppPreferences;
import app.base2.FreshPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = app.base2.BaseApp.class)
public class SettingsActivityTest {

    /**
     * The controller of the screen opened most recently, or null before the first open in a test.
     */
    private ActivityController<SettingsActivity> shown;

    /** AppPreferences is made once per process, but each test runs in a new application. */
    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    /** Opens the settings screen; the one opened before is left as a user would leave it. */
    private PreferenceFragmentCompat open(int mode, int type) {
        if (shown != null) {
            // Pause, stop and destroy run in lifecycle order before the next screen is created.
            shown.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        intent.putExtra("INTENT_SETTINGS_MODE", mode);
        intent.putExtra("INTENT_SETTINGS_TYPE", type);
        shown = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity activity = shown.get();
        // Idling the main looper lets the fragment commit and the list bind its rows before
        // anything looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(IdRes.fragment_container);
    }

    /** Clicks the list row whose title is the given text. */
    private static void clickRow(PreferenceFragmentCompat fragment, String title) {
        RecyclerView list = fragment.getListView();
        // Only rows attached as children of the RecyclerView are searched. A row scrolled out of
        // view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(android.R.id.title);
            // contentEquals compares against the CharSequence directly, so styled titles match by
            // their text.
            if (titleView != null && title.contentEquals(titleView.getText())) {
                row.performClick();
                // Runs the work the click posted, such as opening a dialog or writing a
                // preference, before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message names the missing title.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void unticking_an_operation_stores_the_mode_choice() {
        // Mode 31, type 1: the screen that offers the random operation choices.
        PreferenceFragmentCompat fragment = open(31, 1);
        clickRow(fragment, "Random operations");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // In this multi-choice list, clicking the item toggles its checkbox.
        items.performItemClick(items.getChildAt(0), 0, 0); // Template
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The key ends in the mode number. The defaults {"10","11","0"} minus the unticked item
        // leave {"11","0"}.
        assertEquals(new HashSet<>(Arrays.asList("11", "0")),
                AppPreferences.getCurrent().getStringSet("PREF_SETTINGS_RANDOM_OPS31", null));
        assertEquals(new HashSet<>(Arrays.asList("11", "0")),
                SettingsActivity.getRandomOperations(31, fragment.requireContext()));
        // Another mode keeps its defaults.
        assertEquals(new HashSet<>(Arrays.asList("10", "11", "0")),
                SettingsActivity.getRandomOperations(32, fragment.requireContext()));
    }

    @Test
    public void type_and_mode_pick_the_options_shown() {
        // Mode 11, type 1 shows the editor options.
        PreferenceFragmentCompat editor = open(11, 1);
        assertNotNull(editor.findPreference("PREF_LARGE_OUTPUT"));
        assertNull(editor.findPreference("PREF_SHOW_AFTER_CAPTURE"));
        assertNull(editor.findPreference("PREF_CAPTURE_N"));

        // Mode 1, type 2 shows the camera options.
        PreferenceFragmentCompat camera = open(1, 2);
        assertNull(camera.findPreference("PREF_LARGE_OUTPUT"));
        assertNotNull(camera.findPreference("PREF_SHOW_AFTER_CAPTURE"));
        assertNull(camera.findPreference("PREF_RANDOM_EFFECT"));

        // The collage camera keeps capture-N, which switches the random effect on and off.
        PreferenceFragmentCompat collage = open(3, 2);
        // The random effect is disabled until capture-N is switched on.
        assertFalse(collage.findPreference("PREF_RANDOM_EFFECT").isEnabled());
        clickRow(collage, "Capture every part in a row");
        // Clicking the row both stores the switch and enables the dependent preference.
        assertTrue(AppPreferences.getCurrent().getBoolean("PREF_CAPTURE_N", false));
        assertTrue(collage.findPreference("PREF_RANDOM_EFFECT").isEnabled());
    }
}
