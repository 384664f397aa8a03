/*
 * Video-aware gallery that lists scanned media files with native ad entries mixed in. Tapping an
 * existing .mp4 opens a player for a result. Tapping a .jpg falls back to the base photo handling.
 * When launched with `INTENT_OUT_PATH`, it opens the player for that file right away. The player's
 * result stores the file and editor type for later editing.
 */
package com.velsavex.corevideo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corevideo.view.gallery.VideoGalleryAdapter;

import java.io.File;
import java.util.List;

public class GalleryActivity extends com.velsavex.corephoto.GalleryActivity {
    /**
     * Mode code passed to `getActivityClass` to choose the player screen.
     */
    protected static final int MODE_VIDEO_PLAYER = 301;
    protected int editorType;

    public static final String INTENT_EDITOR_TYPE = "INTENT_EDITOR_TYPE";

    protected File fileToEdit;

    protected static final int REQ_VIDEO_EDIT = 101;

    private void goPlayerActivity(File file) {
        Class clzz = getActivityClass(MODE_VIDEO_PLAYER);
        Intent intent = new Intent(this, clzz);
        intent.putExtra("INTENT_FILE", file);
        startActivityForResult(intent, REQ_VIDEO_EDIT);
    }

    @Override
    protected BaseAdapter getBaseAdapter() {
        // The adapter is given the same list that `populateFiles` fills, so both see files and ad
        // entries in one order.
        return new VideoGalleryAdapter(this, filesWithAd);
    }

    @Override
    protected void goPhotoActivity(int position, boolean checked) {
        File file;
        // `filesWithAd` also holds ad entries, so only File entries react to a tap. Files with
        // other extensions, or that no longer exist, are ignored.
        Object obj = filesWithAd.get(position);
        if (obj instanceof File) {
            file = (File) obj;
            if (file.exists()) {
                if (file.getName().endsWith(".mp4"))
                    goPlayerActivity(file);
                else if (file.getName().endsWith(".jpg"))
                    super.goPhotoActivity(position, checked);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_VIDEO_EDIT) {
                // The player returns the file to edit and which editor to use, with 0 when no type
                // is given.
                fileToEdit = (File) data.getSerializableExtra("INTENT_FILE");
                editorType = data.getIntExtra(INTENT_EDITOR_TYPE, 0);

            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start, not after recreation from saved state, so the player does not
        // reopen on rotation.
        if (savedInstanceState == null && getIntent() != null && getIntent().getExtras() != null) {
            String path = getIntent().getExtras().getString("INTENT_OUT_PATH");
            if(path != null){
                goPlayerActivity(new File(path));
            }
        }

    }

    @Override
    protected void populateFiles() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        filesWithAd.clear();

        List<File> files = FileScanner.scan(this, null);
        if (files != null) {
            for (File file : files) {
                if (file != null && file.exists())
                    filesWithAd.add(file);
            }
        }
        // Ads are added after all files are in the list.
        addNativeAd();
    }
}
