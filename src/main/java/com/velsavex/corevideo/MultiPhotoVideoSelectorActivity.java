/*
 * Runs a two-tab photo and video picker that shows the picks in a footer strip and hands them on
 * when OK is tapped. The tabbed fragments call onModelAdded for each pick, which checks the
 * maximum, adds a thumbnail to the footer and updates the "n / max" counter. The delete icon on a
 * footer item removes that model from both fragments and drops its view. onOkClick gathers the
 * selections from both tabs and resolves missing file paths. It may then prepare videos in the
 * background before goEditor forwards the list or returns it. The UI is only built once storage
 * permission is granted, and isOkClicked blocks further edits while a hand-off is under way.
 */
package com.velsavex.corevideo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.velsavex.corephoto.loader.ImageLoader;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.support.PermissionHelper;
import com.velsavex.corephoto.view.multiphotoselector.MultiPhotoSelectorFragment;
import com.velsavex.corephoto.view.multiphotoselector.model.ImageModel;
import com.velsavex.corevideo.view.multiphotoselector.FixedTabsPagerAdapter;
import com.velsavex.corevideo.util.VideoPreparer;
import com.xcsz.module.ads.BannerAd;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.log.Logger;
import com.xcsz.module.base.util.PremiumCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiPhotoVideoSelectorActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        MultiPhotoSelectorFragment.OnPhotoSelectListener {
    private static final String TAG = "MultiPhotoVideoSelectorActivity";


    /**
     * Request code for the forwarded editor; its result can ask this screen to finish as well.
     */
    protected static final int REQ_PHOTO_EDITOR = 101;
    /**
     * Request code for the system video picker opened by pickGalleryPhoto.
     */
    protected static final int REQ_VIDEO_GALLERY = 1001;

    private BannerAd myBannerAd;

    private FixedTabsPagerAdapter mAdapter;
    private ViewPager mViewPager;

    protected BitmapFactory.Options options;

    private Button footerCountBtn;
    private HorizontalScrollView footerSelectedHsv;
    private LinearLayout footerSelectedLl;
    private FrameLayout fragmentFl;
    private ProgressBar progressPb;
    /**
     * Read from the launching intent, defaulting to 0 and 15. The minimum is only checked on OK in
     * multiple-pick mode, while the maximum is checked on every add in onModelAdded.
     */
    private int minNumOfSelected;
    private int maxNumOfSelected;
    /**
     * Set once the selection is handed off or video preparation starts. While set, adds, removals and repeat OK taps are
     * ignored; onResume clears it.
     */
    private boolean isOkClicked;

    private Class<?> forwardActivity;
    private String action;


    /**
     * Used with footerCountBtnWidth to work out how far the footer strip must scroll so the newest
     * thumbnail is not hidden behind the count button.
     */
    private int screenWidth;

    /**
     * Stays 0 until the first layout pass in which the footer strip has a height.
     */
    private int footerCountBtnWidth;


    /**
     * Get total count of photos of all tabs;
     */
    private int getCount() {
        // The two tab fragments are fetched by position 0 and 1, and their selection sizes are
        // summed for the counter and the maximum check.
        MultiPhotoSelectorFragment fragment0 = (MultiPhotoSelectorFragment) mAdapter.getItem(0);
        MultiPhotoSelectorFragment fragment1 = (MultiPhotoSelectorFragment) mAdapter.getItem(1);

        return fragment0.getSelectedImageModelList().size() + fragment1.getSelectedImageModelList().size();
    }

    /**
     * Get a list of selected image models from all fragments
     */
    private List<ImageModel> getSelectedImageModelList() {
        // A new list is filled, so sorting it reorders only the copy of the references and leaves
        // each fragment's own selection order unchanged.
        List<ImageModel> selectedImageModelList = new ArrayList<>();

        MultiPhotoSelectorFragment fragment0 = (MultiPhotoSelectorFragment) mAdapter.getItem(0);
        MultiPhotoSelectorFragment fragment1 = (MultiPhotoSelectorFragment) mAdapter.getItem(1);

        if (fragment0.getSelectedImageModelList() != null)
            selectedImageModelList.addAll(fragment0.getSelectedImageModelList());

        if (fragment1.getSelectedImageModelList() != null)
            selectedImageModelList.addAll(fragment1.getSelectedImageModelList());

//        #sort datetimestamp ascending
        Collections.sort(selectedImageModelList, (o1, o2) -> (int) (o1.dateModified - o2.dateModified));

        return selectedImageModelList;
    }

    private void goEditor(List<ImageModel> list) {
        // An empty list does nothing. This is how the single-pick branch of onOkClick ends when
        // exactly one item is not selected.
        if (list.size() > 0) {
            isOkClicked = true;
            showBusyLayer();
            Intent intent = new Intent();
            // The cast holds because onOkClick always builds the list as an ArrayList.
            intent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", (ArrayList<? extends Parcelable>) list);
            // With a forward class set, the editor opens and its reply comes back through
            // onActivityResult. Without one, the list goes back to the caller as the result and
            // this screen closes.
            if (forwardActivity != null) {
                intent.setClass(this, forwardActivity);
                startActivityForResult(intent, REQ_PHOTO_EDITOR);
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void initAdv() {
        myBannerAd = new BannerAd(this, (ViewGroup) findViewById(R.id.adv_ll));
    }

    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @SuppressLint("SetTextI18n")
    private void initUI() {
        Intent intent = getIntent();
        // A missing action counts as multiple pick, which also turns on the footer further down.
        action = intent.getAction() != null ? intent.getAction() : "ACTION_MULTIPLE_PICK";

        if (intent.getExtras() != null) {
            minNumOfSelected = intent.getIntExtra("INTENT_MULTIPLE_PICK_MIN_NUM", 0);
            maxNumOfSelected = intent.getIntExtra("INTENT_MULTIPLE_PICK_MAX_NUM", 15);

            // May be null, in which case goEditor returns the selection instead of opening another
            // screen.
            forwardActivity = (Class<?>) intent.getSerializableExtra("ACTION_FORWARD_ACTIVITY");
        } else {
            minNumOfSelected = 0;
            maxNumOfSelected = 15;
        }

        // The pager must get its adapter before the tab layout is bound to it, so the tabs can
        // read the page titles.
        initViewPager(action);
        initTabs();

        progressPb = findViewById(R.id.busy_pb);
        fragmentFl = findViewById(R.id.fragment_fl);

        // A substring test, so an action such as ACTION_MULTIPLE_PICK_FOR_VIDEO also gets the
        // footer.
        if (action.contains("ACTION_MULTIPLE_PICK")) {
            ViewStub footerVs = findViewById(R.id.multi_photo_bottom_vs);
            footerVs.setLayoutResource(R.layout.include_photo_selector_multi);

            View footerLayout = footerVs.inflate();

            footerCountBtn = footerLayout.findViewById(R.id.footer_count_btn);
            footerSelectedHsv = footerLayout.findViewById(R.id.footer_selected_hsv);
            footerSelectedLl = footerLayout.findViewById(R.id.footer_selected_ll);

            footerSelectedHsv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int size = footerSelectedHsv.getHeight();
                    Logger.log(TAG, "onGlobalLayout, size:" + size);
                    // The height is 0 before the first layout, so the listener keeps waiting. With
                    // a strip 200 px high, the count button becomes a 180 px square and that width
                    // is stored for the scroll sums.
                    if (size != 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                footerCountBtn.getLayoutParams();
                        params.height = params.width = (int) (size * 0.9);
                        footerCountBtn.setLayoutParams(params);

                        footerCountBtnWidth = params.width;

                        footerCountBtn.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            footerCountBtn.setText("0 / " + maxNumOfSelected);

            // The count button doubles as the OK button.
            footerCountBtn.setOnClickListener(v -> onOkClick());
        }
    }

    /**
     * Without permission only a request is made, and onRequestPermissionsResult calls back in here
     * once it is granted.
     */
    private void initUIIfPermitted() {
        if (PermissionHelper.hasPermission(this)) {
            initUI();
        } else {
            PermissionHelper.requestPermission(this, true);
        }
    }

    private void initViewPager(String action) {
        mAdapter = new FixedTabsPagerAdapter(this, getSupportFragmentManager(), action, this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to four pages on each side alive, so the tab fragments read by position stay in
        // place while swiping.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(this);
    }

    protected Uri getUriFromId(ImageModel imageModel) {
        // Media type 0 maps to the images collection; every other value is treated as a video.
        if (imageModel.mediaType == 0) {
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(imageModel.id));
        }

        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.toString(imageModel.id));
    }

    protected void hideBusyLayer() {
        if (progressPb != null)
            progressPb.setVisibility(View.GONE);

        if (fragmentFl != null)
            fragmentFl.animate().alpha(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are passed to the superclass untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_PHOTO_EDITOR) {
                // The editor can ask this screen to close too. Otherwise the method returns and
                // the user stays here to change the selection. A null reply falls through with no
                // effect.
                if (data != null) {
                    boolean finish = data.getBooleanExtra("INTENT_DONE_TO_FINISH", false);
                    if (finish) {
                        Intent result = new Intent();
                        result.putExtra("INTENT_DONE_TO_FINISH", true);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                    return;
                }
            } else if (requestCode == REQ_VIDEO_GALLERY) {
                // The picked document is turned into a file path and added to the first tab as
                // media type 1, the same value used for videos elsewhere in this class.
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String path = FileScanner.getPath(this, uri);

                MultiPhotoSelectorFragment fragment0 = (MultiPhotoSelectorFragment) mAdapter.getItem(0);
                Logger.log(TAG, "onActivityResult() path:" + path);

                if (path != null) {
                    fragment0.addImageModels(1, path);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter and pager are only set up after permission is granted, so before that Back
        // just closes the screen.
        if (mAdapter == null || mViewPager == null) {
            finish();
            return;
        }

        MultiPhotoSelectorFragment fragment = (MultiPhotoSelectorFragment)
                mAdapter.getItem(mViewPager.getCurrentItem());

        // When the fragment reports false, it has stepped back inside itself, so the screen stays
        // and the title goes back to the app name.
        if (fragment.backToHome())
            super.onBackPressed();
        else
            setTitle(R.string.app_name);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_photo_video_selector);

        screenWidth = BaseApp.getScreenWidth(this);

        Toolbar toolbar = this.findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ActionBar = getSupportActionBar();
        if (ActionBar != null) ActionBar.setDisplayHomeAsUpEnabled(true);

        options = new BitmapFactory.Options();
        // the decoded bitmap will has less color quality;
        // default is ARGB_8888 which has more color quality and take more memory;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Builds the picker UI before the banner ad, and only if permission is already held.
        initUIIfPermitted();

        initAdv();
    }

    @Override
    protected void onDestroy() {
        if (myBannerAd != null) {
            myBannerAd.destroy();
            myBannerAd = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onModelAdded(ImageModel imageModel, ImageLoader imageLoader) {
        // A false return tells the fragment the add was refused, so nothing can be added after OK.
        if (isOkClicked) return false;

        final int count = getCount();

        // Example: with the default maximum of 15, a 15th pick is taken when the count is 14 and
        // the label shows 15 / 15. A 16th pick meets a count of 15, shows the limit message and
        // returns false.
        if (count < maxNumOfSelected) {
            View footerItem = LayoutInflater.from(footerSelectedLl.getContext())
                    .inflate(R.layout.item_selector_footer_photo, null);

            // The delete listener reads this tag back to know which model to remove.
            footerItem.setTag(imageModel);

            View deleteIv = footerItem.findViewById(R.id.item_selector_delete_iv);
            deleteIv.setOnClickListener(onImageRemoveListener);

            ImageView thumbIv = footerItem.findViewById(R.id.item_selector_footer_iv);
            thumbIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The thumbnail is a square at 70% of the strip height, so a 200 px strip gives 140
            // px.
            int size = footerSelectedHsv.getHeight();
            ViewGroup.LayoutParams footerIvParams = thumbIv.getLayoutParams();
            footerIvParams.height = footerIvParams.width = (int) (size * 0.7);
            thumbIv.setLayoutParams(footerIvParams);

            ImageView videoIv = footerItem.findViewById(R.id.item_selector_video_iv);
            // The first array element (1 for video, 0 otherwise) tells the loader which kind of
            // thumbnail to make, and only videos get the play badge.
            if (imageModel.mediaType == 1) {
                imageLoader.loadImage(String.valueOf(imageModel.id),
                        new Object[]{1, imageModel}, thumbIv);

                videoIv.setVisibility(View.VISIBLE);
            } else {
                imageLoader.loadImage(String.valueOf(imageModel.id),
                        new Object[]{0, imageModel}, thumbIv);

                videoIv.setVisibility(View.GONE);
            }

            footerSelectedLl.addView(footerItem);

            // Runs once after the new item is laid out. Example: with a 1080 px screen, a 180 px
            // button and a 1200 px strip, 1200 exceeds 900, so the strip scrolls to 300. The item
            // is then placed at the strip's right end and slides back to its own slot.
            footerSelectedLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    footerSelectedLl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = footerSelectedLl.getWidth();
                    if (width > screenWidth - footerCountBtnWidth) {
                        footerSelectedHsv.scrollTo(width - screenWidth +
                                footerCountBtnWidth, 0);
                    }
                    footerItem.setX(width);
                    footerItem.animate().translationX(0).translationY(0);
                }
            });

            // The count was read before this add, so one is added for the label.
            final int itemSize = count + 1;

            if (footerCountBtn != null) {
                footerCountBtn.setText(itemSize + " / " + maxNumOfSelected);
            }

            return true;
        } else {
            PremiumCheck.show(this, getString(R.string.str_exceed_max_selected_photos, maxNumOfSelected));

            return false;
        }
    }

    @Override
    public void onOkClick() {
        // Repeat taps are ignored until onResume clears the flag.
        if (isOkClicked) return;

        List<ImageModel> selectedImageModelList = getSelectedImageModelList();

        List<ImageModel> imageModelList = new ArrayList<>();

        // The video-only action also contains this text, so it takes this branch.
        if (action.contains("ACTION_MULTIPLE_PICK")) {
            if (selectedImageModelList.size() < minNumOfSelected) {
                PremiumCheck.show(MultiPhotoVideoSelectorActivity.this, getString(R.string.str_min_selected_photos, minNumOfSelected));
                return;
            }

//        #puts path string into ImageModel object
            boolean containsVideo = false;
            // Any model without a path gets one from its media store URI before it is handed on.
            for (ImageModel imageModel : selectedImageModelList) {
                if (imageModel.path == null)
                    imageModel.path = FileScanner.getPath(this, getUriFromId(imageModel));

                if (imageModel.mediaType == 1) containsVideo = true;

                imageModelList.add(imageModel);
            }

            boolean videoOnly = action.contains("ACTION_MULTIPLE_PICK_FOR_VIDEO");

            // Only the video-only action with at least one video waits for the background
            // preparation. When it ends, goEditor is called back on the UI thread with the same
            // list.
            if (containsVideo && videoOnly) {
                showBusyLayer();
                isOkClicked = true;

                VideoPreparer.prepare(this, imageModelList, () -> {
                    runOnUiThread(() -> goEditor(imageModelList));
                });

                return;
            }
        } else {
            // Any other action only goes ahead with exactly one item. Otherwise the list stays
            // empty and goEditor does nothing.
            if (selectedImageModelList.size() == 1) {
                ImageModel imageModel = selectedImageModelList.get(0);
                if (imageModel.path == null)
                    imageModel.path = FileScanner.getPath(this, getUriFromId(imageModel));
                imageModelList.add(imageModel);

                selectedImageModelList.clear();
            }
        }

        goEditor(imageModelList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Reports every menu item as handled, not just Home.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only retries when permission is now held. A denial leaves the screen without its picker
        // UI.
        if (PermissionHelper.hasPermission(this)) {
            initUIIfPermitted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideBusyLayer();

        isOkClicked = false;
    }

    public void pickGalleryPhoto() {
        // The busy layer stays up while the system picker is open and is hidden again in onResume.
        showBusyLayer();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");

                startActivityForResult(intent, REQ_VIDEO_GALLERY);
            } else {
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        "Select Video"), REQ_VIDEO_GALLERY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void showBusyLayer() {
        if (progressPb != null)
            progressPb.setVisibility(View.VISIBLE);

        if (fragmentFl != null)
            fragmentFl.animate().alpha(0.1f);
    }


    /**
     * Removes a selection through the delete icon of its footer item.
     */
    private View.OnClickListener onImageRemoveListener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(final View v) {
            if (v == null) return;


            if (isOkClicked) return;

            final View parent = ((View) v.getParent());

            // The footer item, the icon's parent, carries the model as its tag.
            if (parent == null || parent.getTag() == null) return;

            final ImageModel imageModel = (ImageModel) parent.getTag();

            MultiPhotoSelectorFragment fragment0 = (MultiPhotoSelectorFragment) mAdapter.getItem(0);
            MultiPhotoSelectorFragment fragment1 = (MultiPhotoSelectorFragment) mAdapter.getItem(1);

            // The model is removed from both tabs because the footer item does not record which
            // tab it came from.
            fragment0.removeImage(imageModel);
            fragment1.removeImage(imageModel);

            // Counted after the removal, so the label shows the new total at once, while the view
            // leaves only when its slide-up animation ends.
            final int itemSize = getCount();
            parent.animate().translationY(-parent.getHeight()).withEndAction(() -> {
                if (footerSelectedLl != null)
                    footerSelectedLl.removeView(parent);
            });

            if (footerCountBtn != null) {
                footerCountBtn.setText(itemSize + " / " + maxNumOfSelected);
            }
        }
    };
}
