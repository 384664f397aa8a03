/*
 * Shows the images that FileScanner lists with the .jpg suffix in a swipeable ViewPager, opening
 * at the file passed in the launch intent, and runs share, set-as, info and delete actions on
 * whichever photo is current. onCreate lists the images, finds the index of the passed file and
 * attaches PhotoPagerAdapter, which builds one PhotoFragment per list entry. A page-change
 * listener keeps photoFile on the selected page, and the menu and button entry points check it for
 * null before acting. Deleting a photo, or an OK result for request code 1, sets
 * GalleryActivity.shouldRefresh.
 */
package com.velsavex.corephoto;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velsavex.corephoto.fragment.PhotoFragment;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.view.AppAlertDialog;
import com.xcsz.module.ads.BannerAd;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.log.Logger;
import com.xcsz.module.base.ui.BusyIndicator;
import com.xcsz.module.base.util.PremiumCheck;
import com.xcsz.module.share.ShareHelper;

import java.io.File;
import java.util.List;

public class PhotoActivity extends AppCompatActivity implements BusyIndicator {

    private static final String TAG = "PhotoActivity";
    /**
     * Indexes of this list are the pager's page indexes, both for building fragments and for
     * tracking photoFile.
     */
    protected List<File> files;

    protected PhotoPagerAdapter adapter;
    protected ViewPager vPager;

    /**
     * Index of the starting page: read from the intent, then replaced by the passed file's index
     * in files, or 0 when the file is not found.
     */
    protected int position;
    /**
     * Decode subsampling handed to every PhotoFragment: 2 when BaseApp.isTrimMem(this) is true,
     * otherwise 1.
     */
    private int inSampleSize;

    /**
     * The photo that menu actions, share buttons and delete work on; the page listener in onCreate
     * keeps it in step with the selected page.
     */
    protected File photoFile;

    /**
     * True when launched with INTENT_IS_AFTER_EDIT; it limits the pager to one page and suppresses
     * the options menu.
     */
    protected boolean isAfterEdit;

    private BannerAd myBannerAd;

    @SuppressLint("HandlerLeak")
    private void deletePhoto() {
        // The dialog is given a Message bound to this handler, and handleMessage reads arg1 as the
        // pressed button. On OK the file is deleted, the media scanner is told about the path,
        // GalleryActivity.shouldRefresh is raised and the activity closes. If delete returns false
        // nothing else happens, and Cancel does nothing.
        Message msg = Message.obtain(new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The path is taken before deletion so it can still be passed to the media
                        // scanner afterwards.
                        String path = photoFile.getAbsolutePath();
                        if (photoFile.delete()) {
                            FileNameHelper.notifyMediaScanner(PhotoActivity.this, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            GalleryActivity.shouldRefresh = true;

                            finish();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        });
        new AppAlertDialog(this, R.string.title_warning, R.string.str_message_delete,
                android.R.string.cancel, android.R.string.ok, msg).show();
    }


    private void initAdv() {
        myBannerAd = new BannerAd(this, (ViewGroup) findViewById(R.id.adv_ll));
    }

    private void setAsPhoto() {
        // Offers the current photo through a chooser to apps that accept ACTION_ATTACH_DATA with a
        // file URI and a JPEG type; any exception while starting it ends in a user message instead
        // of a crash.
        Uri uri = Uri.fromFile(photoFile);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");

        try {
            startActivity(Intent.createChooser(intent, "Set As"));
        } catch (Exception e) {
            e.printStackTrace();
            PremiumCheck.showMessage(this, "This operation is not supported.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.info(TAG, "onActivityResult");
        // Only successful results are handled. For request code 1 the gallery flags are set with
        // the current index, and the adapter refreshes existing pages through getItemPosition.
        // Non-OK results skip the superclass call.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                GalleryActivity.shouldRefresh = true;
                GalleryActivity.selectedIndex = position;
                adapter.notifyDataSetChanged();
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void onBtnClick(View v) {
        // Share buttons are ignored when no images were listed; otherwise the clicked view's id
        // chooses the share target.
        if (files == null || files.size() == 0) {
            return;
        }

        if (photoFile != null) {
            ShareHelper.share(this, v.getId(), photoFile, "image/*");
        } else {
            Logger.warn(TAG, "photoFile is NULL.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        inSampleSize = BaseApp.isTrimMem(this) ? 2 : 1;

        // getExtras() must be non-null, or this line throws. The position extra is read here but
        // replaced below by the file's index in the listed images.
        position = getIntent().getExtras().getInt("INTENT_POSITION");
        isAfterEdit = getIntent().getExtras().getBoolean("INTENT_IS_AFTER_EDIT", false);
        photoFile = (File) getIntent().getExtras().getSerializable("INTENT_FILE");

        // Example: if the passed file is the fourth listed entry, position becomes 3. A file
        // missing from the list, or a null one, gives -1, which falls back to the first page.
        files = FileScanner.listImages(this, ".jpg");
        position = files.indexOf(photoFile);
        if (position == -1) { // not found
            position = 0;
        }

        vPager = (ViewPager) findViewById(R.id.photos_pager);
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        vPager.setAdapter(adapter);

        // Keeps photoFile on the selected page; a selected index past the end of files is ignored.
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.info(TAG, "onPageSelected() position:" + position);
                if (position < files.size()) {
                    photoFile = files.get(position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        Logger.info(TAG, "position:" + position + " files size:" + files.size());

        vPager.setCurrentItem(position);
        // Sets photoFile from the list when the passed file was found, which gives the same file,
        // or was null, which gives page 0's file. A non-null file absent from the list stays as
        // passed while the pager shows page 0.
        if (position < files.size() && (photoFile == null || files.contains(photoFile))) {
            photoFile = files.get(position); // init photo file as the clicked one
        }

        // Pages within one page width of the centre shrink toward MIN_SCALE and fade toward
        // MIN_ALPHA. Example: position 0.1 gives scale max(0.85, 0.9) = 0.9 and alpha 0.5 + (0.05
        // / 0.15) * 0.5 ≈ 0.67. Any |position| of 0.15 or more clamps to scale 0.85 and alpha 0.5.
        // Pages further than one width away are fully transparent.
        vPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            private static final float MIN_SCALE = 0.85f;
            private static final float MIN_ALPHA = 0.5f;

            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // The translation pulls the shrunk page back toward the centre. Example: a
                    // 1000x1600 page at scale 0.9 has horzMargin 50 and vertMargin 80, so a page
                    // right of centre moves by -50 + 40 = -10 pixels.
                    if (position < 0) {
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    // Scale the page down (between MIN_SCALE and 1)
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        });

        initAdv();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu for a photo shown right after editing
        if (!isAfterEdit) {
            getMenuInflater().inflate(R.menu.activity_photo, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (myBannerAd != null) {
            myBannerAd.destroy();
            myBannerAd = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up is handled before the null check so it works even with no current photo. The
        // remaining ids need photoFile, and any id not matched here is passed to ShareHelper as a
        // share target.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (photoFile == null) {
            Logger.warn(TAG, "photoFile is NULL.");
            return true;
        }

        if (id == R.id.btn_set_as) {
            setAsPhoto();
        } else if (id == R.id.btn_delete) {
            deletePhoto();
        } else if (id == R.id.btn_info) {
            FileNameHelper.showInfo(this, photoFile);
        } else {
            ShareHelper.share(this, id, photoFile, "image/*");
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        hideBusyLayer();
    }

    /**
     * Builds one PhotoFragment per entry of files and passes the absolute path and the activity's
     * inSampleSize as its arguments; FragmentStatePagerAdapter saves and restores the fragments'
     * state.
     */
    private class PhotoPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            File photoFile = files.get(position);
            Fragment photoFragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("BUNDLE_PATH", photoFile.getAbsolutePath());
            args.putInt("BUNDLE_IN_SAMPLE_SIZE", inSampleSize);
            photoFragment.setArguments(args);
            return photoFragment;
        }

        @Override
        public int getCount() {
            int count = files.size();
            // When isAfterEdit is true the pager holds only page 0, which getItem builds from
            // files.get(0).
            if (isAfterEdit) { // only the edited photo
                count = 1;
            }
            return count;
        }

        /**
         * Called for each live page on notifyDataSetChanged. Each fragment reloads its image, then
         * the default result keeps it in place instead of recreating it.
         */
        @Override
        public int getItemPosition(Object object) {
            ((PhotoFragment) object).updateImage();
            return super.getItemPosition(object);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }

    }

    @Override
    public void hideBusyLayer() {

    }

    @Override
    public void showBusyLayer() {

    }
}
