/*
 * Tests that drive the app through its splash into the home screen and check where each home
 * button and drawer item leads. Each test starts from reset preferences. Screens are built with
 * Robolectric from the intents the previous screen started, so every hop checks the real
 * navigation. Posted and delayed work is run by idling the main looper, while the tap guard needs
 * real time to pass.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base2.AppPreferences;
import app.base2.FreshPreferences;
import app.fragment.InfoFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs before every test, so a terms agreement saved by one test does not decide how the
     * splash behaves in the next.
     */
    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    /** The activity the given one starts once its posted work (the splash's 100 ms delay) ran. */
    private static Intent next(Activity activity) {
        // Idles 600 ms of looper time, well past the delay, so the delayed start has run; the
        // result is null if nothing was started.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Checks the intent's target before building, so a wrong hop fails here as a class-name
        // mismatch rather than inside the wrong screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Home's buttons and drawer lead to the picker, the camera (past the permissions) and a page. */
    @Test
    public void buttonsAndDrawerLeadToTheirScreens() throws InterruptedException {
        // With the terms already agreed, the splash skips its agreement step and forwards to home
        // by itself.
        AppPreferences.getCurrent().putBoolean("PREF_AGREE_PRIVACY_TERMS", true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Chain: launch intent, then the splash, then the intent it starts after its delay, which
        // must target HomeActivity.
        HomeActivity home = start(HomeActivity.class,
                next(start(PrivacySplashVideoScreen.class, launch)));

        home.findViewById(R.id.btn_home_square).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(MultiPhotoVideoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The square button opens the picker for a single photo, which then forwards to the square
        // editor.
        assertEquals("ACTION_PICK_PHOTO", picker.getAction());
        assertEquals(1, picker.getIntExtra("INTENT_PICK_MAX_NUM", 0));
        assertEquals(SquareEditorActivity.class, picker.getSerializableExtra("ACTION_FORWARD_ACTIVITY"));

        // A second tap within 500 ms (of the wall clock) is ignored.
        home.findViewById(R.id.btn_home_camera).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Sleeps the real thread because idling the looper moves only Robolectric's clock; without
        // it this tap would also be dropped and camera would be null.
        Thread.sleep(500);
        home.findViewById(R.id.btn_home_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        // The camera button starts the splash (start below asserts this), carrying the class to
        // open next.
        assertEquals(CaptureActivity.class, camera.getSerializableExtra("SplashScreen"));

        // The splash asks for the permissions and goes on to the camera once they are granted.
        PrivacySplashVideoScreen splash = start(PrivacySplashVideoScreen.class, camera);
        // The first start is the system permission request; the next call shows nothing else
        // starts while permissions are pending.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(splash).getAction());
        assertNull(next(splash));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result arrays are empty, so the test depends on the splash checking the granted
        // permissions itself after this callback.
        splash.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(CaptureActivity.class.getName(), next(splash).getComponent().getClassName());

        // A drawer item opens its page in the container; back closes it again.
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Flag 0 makes the menu run the item's action as if it were tapped.
        nav.getMenu().performIdentifierAction(R.id.menu_about, 0);
        // Runs the posted fragment transaction, so the container holds the page before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof InfoFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_back).getVisibility());
        // Back pops the page, which leaves the back stack empty and hides the back button again.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, home.findViewById(R.id.btn_back).getVisibility());
    }

    /** The drawer's settings page keeps its dark background, so its rows draw light text. */
    @Test
    public void settingsPageTextIsLight() {
        // Home is built straight from a default intent; this test does not go through the splash.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_gallery, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView list = ((PreferenceFragmentCompat) home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // Index 0 is the category header, so the colour loop starts at 1.
        assertEquals(4, list.getChildCount()); // the category, then privacy, feedback and about
        for (int i = 1; i < 4; i++) {
            for (int id : new int[]{android.R.id.title, android.R.id.summary}) {
                int color = ((TextView) list.getChildAt(i).findViewById(id)).getCurrentTextColor();
                // Example: opaque white 0xFFFFFFFF passes (red 0xFF, alpha 0xFF); opaque black
                // fails because its red is 0.
                assertTrue(Color.red(color) > 0xC0 && Color.alpha(color) > 0x80);
            }
        }
    }
}
