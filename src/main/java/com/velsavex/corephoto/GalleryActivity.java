/*
 * Shows a two-column grid of the .jpg files found by FileScanner, with a native ad inserted into
 * the same list. The grid gets its adapter only after the first layout pass, which fixes the cell
 * size. Files are loaded once storage permission is held, either at creation or after the
 * permission result. onResume reloads them when the static shouldRefresh flag is set. Tapping a
 * file cell starts the activity returned by getActivityClass(MODE_PHOTO) and passes it the file
 * and its grid position.
 */
package com.velsavex.corephoto;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.support.PermissionHelper;
import com.velsavex.corephoto.view.adapter.ImageGridAdapter;
import com.xcsz.module.ads.BannerAd;
import com.xcsz.module.ads.NativeAdProvider;
import com.xcsz.module.ads.nativead.NativeAd;
import com.xcsz.module.base.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    protected static final String TAG = "GalleryActivity";

    /**
     * Mode codes passed to getActivityClass; goPhotoActivity uses only MODE_PHOTO here.
     */
    protected static final int MODE_MULTI_PHOTO_SELECTOR = 401;
    protected static final int MODE_PHOTO = 402;

    protected GridView photoGv;

    protected BaseAdapter gridAdapter;

    /**
     * Backing list of the adapter, with File items and at most one NativeAd; grid positions index
     * it directly.
     */
    protected List<Object> filesWithAd;
    /**
     * Position of the ad in filesWithAd, which is 1 when files exist and 0 when the list is empty.
     */
    protected int adIndex;

    /**
     * Overridable hook that names the activity goPhotoActivity starts.
     */
    protected Class<?> getActivityClass(int mode) {
        return null;
    }

    protected void goPhotoActivity(int index, boolean isAfterEdit) {
        // Only a position holding a File opens; the slot at adIndex holds a NativeAd.
        Object item = filesWithAd.get(index);
        if (!(item instanceof File)) {
            return;
        }
        File file = (File) item;
        Intent i = new Intent(GalleryActivity.this,
                getActivityClass(MODE_PHOTO));
        // This is the grid position, and it counts the ad. With three files the list is [f0, ad,
        // f1, f2], so tapping f1 sends position 2.
        i.putExtra("INTENT_POSITION", index);
        i.putExtra("INTENT_FILE", file);
        i.putExtra("INTENT_IS_AFTER_EDIT", isAfterEdit);
        startActivity(i);
    }

    private BannerAd myBannerAd;
    private NativeAd nativeAd;

    protected void initAdv() {
        myBannerAd = new BannerAd(GalleryActivity.this, findViewById(R.id.adv_ll));
    }

    /**
     * The camera activity's class name comes from a string resource and is loaded by reflection.
     */
    public void onBtnClick(View view) {
        if (view.getId() == R.id.btn_gallery_camera) {
            try {
                Class clz = Class.forName(getString(R.string.activity_gallery_camera));
                Intent i = new Intent(this, clz);
                startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Runs whether or not the class was found, so the gallery closes in both cases.
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Show the Up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        photoGv = (GridView) findViewById(R.id.photo_gv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoGv.setNestedScrollingEnabled(true);
        }
        filesWithAd = new ArrayList<>();
        // Created now but attached to the grid only in onGridSizeFixed.
        gridAdapter = getBaseAdapter();

        photoGv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the width is measured
                        // once.
                        photoGv.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int spaceSize=getResources()
                                .getDimensionPixelOffset(R.dimen.gallery_item_space_size);
                        // Two columns share the width left after the gap.
                        int width = (photoGv.getWidth()-spaceSize)/2;
                        Logger.d(TAG, "onGlobalLayout() itemSize:" + width);
                        // itemSize starts at 0, so the first nonzero width attaches the adapter.
                        // For example, a 1080 px grid with a 24 px gap gives (1080 - 24) / 2 =
                        // 528.
                        if (itemSize != width) {
                            itemSize = width;
                            onGridSizeFixed(width);
                        }

                    }
                });

        photoGv.setOnItemClickListener((parent, view, position, id) -> goPhotoActivity(position, false));

        initAdv();
        populateFilesIfPermitted();
    }

    private int itemSize;

    /**
     * The adapter must be an ImageGridAdapter, because of this cast; a subclass that overrides
     * getBaseAdapter has to keep that type or override this method.
     */
    protected void onGridSizeFixed(int itemSize) {
        ((ImageGridAdapter) gridAdapter).setItemSize(itemSize);
        photoGv.setAdapter(gridAdapter);
    }

    @Override
    protected void onDestroy() {
        if (myBannerAd != null) {
            myBannerAd.destroy();
            myBannerAd = null;
        }

        // Releases the native ad held by this activity.
        NativeAdProvider.release(nativeAd);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * If permission is missing, a request is made and the grid stays empty until
     * onRequestPermissionsResult sees the permission granted.
     */
    private void populateFilesIfPermitted() {
        if (PermissionHelper.hasPermission(this)) {
            populateFiles();
            gridAdapter.notifyDataSetChanged();
        } else {
            PermissionHelper.request(this, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionHelper.hasPermission(this)) {
            populateFilesIfPermitted();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() shouldRefresh:" + shouldRefresh);
        // The flag is static and is cleared after one reload.
        if (shouldRefresh) {
            populateFilesIfPermitted();
            gridAdapter.notifyDataSetChanged();
            shouldRefresh = false;
        }
    }

    protected void populateFiles() {
        // Clearing first keeps repeated loads from duplicating files or ads.
        filesWithAd.clear();
        List<File> files = FileScanner.scan(this, ".jpg");
        if (files != null) {
            for (File f : files) {
                // Null entries and files that no longer exist are skipped.
                if (f != null && f.exists()) {
                    filesWithAd.add(f);
                }
            }
        }

        addNativeAd();

    }

    protected void addNativeAd() {
        // The previous ad is released before a new one is obtained, so each reload holds only one.
        NativeAdProvider.release(nativeAd);
        nativeAd = NativeAdProvider.obtain();
        if (nativeAd != null && nativeAd.isAvailable()) {
            // Position 1 puts the ad after the first photo; an empty list takes it at position 0.
            adIndex = 1;
            if (filesWithAd.size() == 0) {
                adIndex = 0;
            }
            filesWithAd.add(adIndex, nativeAd);
        }
    }

    protected BaseAdapter getBaseAdapter() {
        return new ImageGridAdapter(this, filesWithAd);
    }

    /**
     * Static, so every instance shares these values; onResume reads shouldRefresh and resets it.
     */
    public static int selectedIndex = 0;
    public static boolean shouldRefresh = false;
}
