/*
 * Adds a GIF picker to the collage editor. initFragments creates the picker and wires each click
 * to loadGif, which shows progress and starts GifLoadTask. The task copies the chosen asset into a
 * cache file on a background thread. Back on the main thread, it hides progress and hands the file
 * path to addTextOverlay. showGifPicker relies on initFragments having run first; before that,
 * picker is null.
 */
package com.velsavex.videocollage;

import android.os.AsyncTask;

import app.collage.ui2.CollageEditFragment;
import app.collage.ui.BaseVideoUiActivity;
import app.util.FileUtils;

import com.velsavex.videocollage.gif.GifFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class CollageVideoActivity extends CollageEditFragment {

    private GifFragment picker;

    private static class GifLoadTask extends AsyncTask<String, Void, String> {
        /**
         * The weak reference lets the screen be collected while the task runs; onPostExecute does
         * nothing if it is gone.
         */
        private final WeakReference<BaseVideoUiActivity> activityRef;

        @Override
        protected String doInBackground(String... gifName) {
            if (gifName != null && gifName.length > 0) {
                try {
                    // Slashes in the asset name become dashes so the cache file sits directly
                    // under /gif, e.g. stickers/a.gif becomes /gif/stickers-a.gif.
                    File gifFile = FileUtils.getCacheFileKeep("/gif/" + gifName[0].replace("/", "-"));
                    if (gifFile != null) {
                        // copy the asset into the cache once and reuse it afterwards
                        if (!gifFile.exists()) {
                            FileUtils.copyAssetToFile(activityRef.get(), gifName[0], gifFile.getAbsolutePath());
                        }
                        return gifFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Null when no name is passed, when no cache file is returned or when the copy throws;
            // addTextOverlay then receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String gifFile) {
            if (activityRef.get() != null) {
                // Pairs with the showProgress call in loadGif.
                activityRef.get().hideProgress();
                activityRef.get().addTextOverlay(gifFile);
            }
        }

        private GifLoadTask(BaseVideoUiActivity context) {
            activityRef = new WeakReference<>(context);
        }
    }

    private void loadGif(String s) {
        showProgress();
        new GifLoadTask(this).execute(s);
    }

    @Override
    public void showGifPicker() {
        showFragment(picker, false);
    }

    @Override
    protected void initFragments() {
        super.initFragments();
        picker = new GifFragment();
        picker.setOnGifClickListener(s -> loadGif(s));
    }
}
