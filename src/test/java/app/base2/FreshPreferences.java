package app.base2;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Each Robolectric test gets a new Application, while AppPreferences keeps the preferences of the
 * first one it saw: tests call this first so the app reads the preferences of their own run.
 */
public final class FreshPreferences {
    public static void reset() throws ReflectiveOperationException {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.Statics.getOrCreate(RuntimeEnvironment.getApplication());
    }
}
