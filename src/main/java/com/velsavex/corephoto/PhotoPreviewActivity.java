/*
 * Displays a saved photo from INTENT_OUT_PATH with its path, pixel size and file size, together
 * with ad, rating and share actions. onCreate loads a half-size preview and a full-size expanded
 * copy through ImageLoader. Tapping the preview shows the info layer, and a tap on that layer or
 * Back hides it again. View clicks and menu items both go through handleBtnClick. The home item
 * reports INTENT_DONE_TO_FINISH so the caller can close too, and an interstitial is shown on the
 * first onResume.
 */
package com.velsavex.corephoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velsavex.corephoto.image.ImageLoader;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.support.FileScanner;
import com.velsavex.corephoto.support.PreviewHelper;
import com.xcsz.module.ads.BannerAd2;
import com.xcsz.module.ads.InterstitialAds;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.Preferences;
import com.xcsz.module.base.ui.BusyIndicator;
import com.xcsz.module.base.util.PremiumCheck;
import com.xcsz.module.share.ShareHelper;

import java.io.File;

public class PhotoPreviewActivity extends AppCompatActivity implements BusyIndicator {

    protected static final String TAG = "PhotoPreviewActivity";
    protected File photoFile;
    private View infoLl;

    /**
     * True while the info layer is visible; onBackPressed uses it to hide the layer instead of
     * leaving.
     */
    private boolean isImageEnlarged;
    /**
     * Set during onCreate and cleared on the first onResume, so the interstitial is shown once per
     * instance.
     */
    private boolean showInterstitialAd;

    private BannerAd2 myRectAd;

    /**
     * Handles both view clicks and menu items. menu_home returns INTENT_DONE_TO_FINISH so a caller
     * such as PhotoCropActivity closes as well. Rate shows the busy bar, which onResume hides
     * again after returning. Any id not matched here goes to ShareHelper as a share target.
     */
    private void handleBtnClick(int resId) {
        if (resId == android.R.id.home) {
            finish();
        } else if (resId == R.id.photo_preview_iv) {
            infoLl.setVisibility(View.VISIBLE);
            isImageEnlarged = true;
        } else if (resId == R.id.menu_home) {
            Intent intent = new Intent();
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resId == R.id.btn_rate) {
            showBusyLayer();
            PreviewHelper.openRating(PhotoPreviewActivity.this);
        } else if (resId == R.id.btn_info) {
            FileNameHelper.showInfo(PhotoPreviewActivity.this, photoFile);
        } else if (resId == R.id.menu_share ){
            ShareHelper.share(PhotoPreviewActivity.this, photoFile, "image/*");
        } else {
            ShareHelper.share(PhotoPreviewActivity.this, resId, photoFile, "image/*");
        }
    }

    private void initAdv() {
        myRectAd = new BannerAd2(this, (ViewGroup) findViewById(R.id.adv_ll), false);
        showInterstitialAd = true;
    }

    private void showInterstitialAd() {
        InterstitialAds.show();
    }

    @Override
    public void hideBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (isImageEnlarged) {
            // callOnClick runs the info layer's listener, which hides the layer and clears
            // isImageEnlarged.
            infoLl.callOnClick();
        } else {
            super.onBackPressed();
        }
    }

    public void onBtnClick(View v) {
        handleBtnClick(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_preview);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String photoPath = getIntent().getStringExtra("INTENT_OUT_PATH");
        // INTENT_OUT_PATH must be present, because new File throws on a null path.
        photoFile = new File(photoPath);

        ImageView imageIv = (ImageView) findViewById(R.id.photo_preview_iv);

        // expand the image so the user can view it in full-screen
        final ImageView expandedImageView = (ImageView) findViewById(R.id.expanded_image);

        // tapping the info layout hides it again
        infoLl = findViewById(R.id.photo_info_ll);
        infoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to the original view from full-screen
                infoLl.setVisibility(View.GONE);
                isImageEnlarged = false;
            }
        });

        // add in metadata about the photo
        TextView pathTv = (TextView) infoLl.findViewById(R.id.photo_path_tv);
        pathTv.setText(photoPath);

        TextView info1Tv = (TextView) infoLl.findViewById(R.id.photo_info1_tv);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Placeholder bitmap handed to both loads.
        Bitmap thumbImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_empty_photo);
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, giving
        // the size that is shown next to the file length.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), bitmapOptions);
        info1Tv.setText(bitmapOptions.outWidth + "x" + bitmapOptions.outHeight + "   " + FileScanner.formatSize(photoFile.length()));

        // The small preview decodes at half size in RGB_565; for example, a 4000x3000 photo loads
        // as 2000x1500.
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inSampleSize = 2;

        ImageLoader.load(this, photoFile.getAbsolutePath(), imageIv, thumbImage, bitmapOptions);

        // The expanded image decodes at full size. It uses ARGB_8888 only when BaseApp.isMediumMem
        // is true, and otherwise RGB_565, which takes half the memory per pixel.
        if (BaseApp.isMediumMem(this)) {
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        bitmapOptions.inSampleSize = 1;
        ImageLoader.load(this, photoFile.getAbsolutePath(), expandedImageView, thumbImage, bitmapOptions);

        initAdv();

        // Premium users get the ad container hidden; everyone else sees the stub shown by
        // PreviewHelper.
        if (PremiumCheck.isPremium() && findViewById(R.id.adv_ll) != null) {
            findViewById(R.id.adv_ll).setVisibility(View.GONE);
        } else {
            PreviewHelper.showStub(this, (ViewStub) findViewById(R.id.photo_preview_vs));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_photo_preview, menu);
        if (menu.findItem(R.id.menu_share) != null) {
            if (Preferences.getInstance().getInt("", 0) == 0) {
                menu.findItem(R.id.menu_share).setVisible(true);
            } else {
                menu.findItem(R.id.menu_share).setVisible(false);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (findViewById(R.id.adv_ll) != null) {
            ((ViewGroup) findViewById(R.id.adv_ll)).removeAllViews();
        }

        if (myRectAd != null) {
            myRectAd.destroy();
            myRectAd = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        handleBtnClick(id);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        hideBusyLayer();

        if (showInterstitialAd) {
            showInterstitialAd = false;
            showInterstitialAd();
        }
    }

    @Override
    public void showBusyLayer() {
        if (findViewById(R.id.busy_pb) != null) {
            findViewById(R.id.busy_pb).setVisibility(View.VISIBLE);
        }
    }
}
