/*
 * Shows a saved photo from the intent's data URI with its path, label and size in an info panel,
 * and offers open, share, rate and done. Menu items and buttons both pass their view id to
 * handleMenuAction, so a button and a menu item with the same id act alike. The Callback methods
 * show or hide the overlay container, and every onResume hides it. initBanner sets
 * interstitialPending, so the first onResume after creation asks for an interstitial. Done returns
 * INTENT_DONE_TO_FINISH with RESULT_OK, the extra CollageActivity checks before finishing itself.
 * Back closes the info panel first when it is open.
 */
package app.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.InterstitialAd;
import app.ads.RectAd;
import app.callback.Callback;
import app.collage.photo.PhotoInfo;
import app.log.AppLog;
import app.imageloader.ImageLoader;
import app.util.AppActions;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.PathUtils;
import app.util.PhotoShareUtils;
import app.util2.CrashReporter;
import app.base2.BaseApp;

public class PhotoPreviewActivity2 extends AppCompatActivity implements Callback {
    /**
     * Taken from the intent data; when it is null, the activity finishes before any view is set.
     */
    protected Uri photoUri;
    private RectAd adHelper;
    // set when the banner is created, consumed by the next onResume
    private boolean interstitialPending;
    private ImageView previewImage;
    private ImageView resultImage;
    private View overlayView;
    /**
     * Tracks whether the info panel is showing, so back closes it instead of leaving.
     */
    private boolean overlayVisible;

    private void handleMenuAction(int actionId) {
        if (actionId == android.R.id.home) {
            finish();
        } else if (actionId == IdRes.previewImageView) {
            // Expects the preview drawable to be a BitmapDrawable; its bitmap is copied into
            // resultImage before the panel opens.
            Bitmap bitmap = ((BitmapDrawable) this.previewImage.getDrawable()).getBitmap();
            this.resultImage.setImageBitmap(bitmap);
            this.overlayView.setVisibility(View.VISIBLE);
            this.overlayVisible = true;
        } else if (actionId == IdRes.hideOverlayButton) {
            hideOverlay();
        } else if (actionId == IdRes.doneMenuItem) {
            Intent intent = new Intent();
            intent.putExtra("INTENT_DONE_TO_FINISH", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (actionId == IdRes.rateButton) {
            // Shows the overlay container before opening the store listing; onResume hides it
            // again when the user comes back.
            onConfirm();
            AppActions.openStoreListing(this);
        } else if (actionId == IdRes.openButton) {
            PhotoInfo.open(this, this.photoUri);
        } else if (actionId == IdRes.shareButton) {
            PhotoShareUtils.sharePhoto(this, this.photoUri, "image/*");
        }
    }

    private void hideOverlay() {
        // overlayView is only set in onCreate after the URI check, so it stays null when the
        // activity finished early.
        if (this.overlayView != null) {
            this.overlayView.setVisibility(View.GONE);
            this.overlayVisible = false;
        }
    }

    private void initBanner() {
        this.adHelper = new RectAd(this, (ViewGroup) findViewById(IdRes.adContainer), false);
        // Consumed by onResume, so the interstitial request happens once per creation.
        this.interstitialPending = true;
    }

    private void initAds() {
        InterstitialAd.showIfReady();
    }

    @Override
    public void onConfirm() {
        // Guarded because the layout may lack this container.
        if (findViewById(IdRes.overlayContainer) != null) {
            findViewById(IdRes.overlayContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel() {
        if (findViewById(IdRes.overlayContainer) != null) {
            findViewById(IdRes.overlayContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.overlayVisible) {
            hideOverlay();
        } else {
            super.onBackPressed();
        }
    }

    public void onBtnClick(View view) {
        handleMenuAction(view.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPhotoPreview);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        this.photoUri = getIntent().getData();
        // Finishing here skips view and ad setup; onDestroy still runs and finds adHelper null.
        if (this.photoUri == null) {
            CrashReporter.logMessage(" photoUri=null");
            finish();
            return;
        }

        this.previewImage = (ImageView) findViewById(IdRes.previewImageView);
        this.resultImage = (ImageView) findViewById(IdRes.resultImageView);

        this.overlayView = findViewById(IdRes.infoPanel);
        ((TextView) this.overlayView.findViewById(IdRes.titleView))
                .setText(PathUtils.resolveFilePath(this.photoUri));

        TextView subtitle = (TextView) this.overlayView.findViewById(IdRes.subtitleView);

        // Decoded once here and captured by the layout listener below.
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), DrawableRes.placeholderImage);
        subtitle.setText(PhotoInfo.getLabel(this.photoUri) + "   " + FileUtils.getFormattedSize(this.photoUri));

        final int screenWidth = BaseApp.getScreenWidthOf(this);
        final int screenHeight = BaseApp.getScreenHeightOf(this);

        this.previewImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the resize and load run only on the first layout,
                        // when the view has a measured size.
                        PhotoPreviewActivity2.this.previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = PhotoPreviewActivity2.this.previewImage.getWidth();
                        int height = PhotoPreviewActivity2.this.previewImage.getHeight();
                        // Takes 70% of the smaller side, e.g. 1000 by 800 gives 560; a zero
                        // result, from an unmeasured view, becomes 500.
                        int size = (int) (((double) Math.min(width, height)) * 0.7d);
                        if (size == 0) {
                            size = 500;
                        }
                        ViewGroup.LayoutParams lp = PhotoPreviewActivity2.this.previewImage.getLayoutParams();
                        lp.width = size;
                        lp.height = size;
                        PhotoPreviewActivity2.this.previewImage.setLayoutParams(lp);
                        AppLog.debugWithTag("PhotoPreviewActivity", " width:" + width + " height:" + height);
                        ImageLoader.load(PhotoPreviewActivity2.this, PhotoPreviewActivity2.this.photoUri,
                                PhotoPreviewActivity2.this.previewImage, placeholder, screenWidth, screenHeight, 0);
                    }
                });

        initBanner();


        // Premium users get the ad container hidden; everyone else gets the rating view in the
        // stub. The banner is created in both cases.
        if (AppUtils.isPremiumUser() && findViewById(IdRes.adContainer) != null) {
            findViewById(IdRes.adContainer).setVisibility(View.GONE);
        } else {
            AppActions.setupRatingView(this, (ViewStub) findViewById(IdRes.adStub));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.menuMain, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Empties the ad container before the helper is destroyed.
        if (findViewById(IdRes.adContainer) != null) {
            ((ViewGroup) findViewById(IdRes.adContainer)).removeAllViews();
        }
        if (this.adHelper != null) {
            this.adHelper.destroy();
            this.adHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        handleMenuAction(menuItem.getItemId());
        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, hiding the overlay container shown by onConfirm.
        onCancel();
        if (this.interstitialPending) {
            this.interstitialPending = false;
            initAds();
        }
    }
}
