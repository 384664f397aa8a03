package app.base;

import app.collage.CollageApplication;

/**
 * Application class; all initialization is done by {@link CollageApplication}.
 */
public class MainApplication extends CollageApplication {

    @Override
    public void onCreate() {
        // Adds no initialization of its own; all setup is inherited.
        super.onCreate();
    }
}
