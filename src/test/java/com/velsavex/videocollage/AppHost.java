/*
 * Walks the app's screens as a chain. It builds the launcher activity, lets the main looper run
 * for a second, draws the decor view into a bitmap, and then builds whatever activity that screen
 * started. Screenshots are numbered in the order they appear and named after the activity class.
 */
package com.velsavex.videocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The program's host: Robolectric creates the Application from the manifest, this starts the
 * launcher activity, follows each activity the app starts and saves a PNG of every screen shown
 * to target/screens. Run it with {@code mvn test -Dtest=AppHost}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops when a screen starts nothing or after 20 screens, which bounds the walk if
        // activities keep starting each other.
        for (int screen = 1; intent != null && screen <= 20; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Advances the looper one second, so delayed work has run before the capture.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // One started activity per screen is followed; any others are ignored.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, since the class is loaded by that name.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Clamped to at least 1 x 1, because creating a bitmap with a zero side throws and the
        // view may not have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode is what lets this draw real pixels under Robolectric.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
