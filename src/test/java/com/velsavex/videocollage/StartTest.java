/*
 * Tests the first start of the app: the splash refuses to go on until the terms box is checked,
 * then opens home. A second launch in the same test, with the agreement now saved, hides the
 * agreement rows and forwards at once.
 */
package com.velsavex.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.base2.ActivityRefs;
import app.base2.FreshPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    /**
     * Builds the splash from the package's launch intent, the way the launcher would start it.
     */
    private PrivacySplashVideoScreen launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(PrivacySplashVideoScreen.class, intent).setup().get();
    }

    /**
     * 200 ms of looper time covers the splash's delayed start; the result is null when nothing was
     * started.
     */
    private static Intent next(PrivacySplashVideoScreen splash) {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The app starts, the terms are accepted on the splash and home opens with its buttons. */
    @Test
    public void termsAcceptedOpenHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoCollageApp);
        // Checks the application class and its activity reference before any screen runs.
        assertEquals(CollageVideoActivity.class, ActivityRefs.collageVideoActivity);

        PrivacySplashVideoScreen splash = launch();
        splash.findViewById(R.id.policy_btn).performClick();
        assertEquals(splash.getString(R.string.str_agree_terms_policy), ShadowToast.getTextOfLatestToast());
        // Without the box checked, the tap only shows the toast and starts nothing.
        assertNull(next(splash));

        ((CheckBox) splash.findViewById(R.id.policy_cb)).setChecked(true);
        splash.findViewById(R.id.policy_btn).performClick();
        Intent home = next(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The mixer button being found shows home inflated its layout.
        assertNotNull(activity.findViewById(R.id.btn_video_mixer));

        // A later start goes straight on, with the agreement rows hidden.
        PrivacySplashVideoScreen again = launch();
        // Preferences are reset only before each test, so the agreement saved above still holds
        // for this launch.
        assertEquals(View.GONE, again.findViewById(R.id.policy_btn_ll).getVisibility());
        assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
