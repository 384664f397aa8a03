/*
 * Lets the user crop the image named by the launching intent's data URI and writes the crop to the
 * path in the INTENT_OUT_PATH extra. onCreate decodes the source, shows it in the crop view in
 * free mode and highlights ratio child 1. onRatioClick changes the crop mode and moves that
 * highlight. onBtnClick handles cancel, rotate and done. Done writes the crop, returns the file
 * URI with RESULT_OK and finishes. The saving flag blocks repeat done taps until a save attempt
 * ends. A banner ad lives as long as the activity.
 */
package app.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.BannerAd;
import app.base2.BaseApp;
import app.log.AppLog;
import app.util.BitmapIO;

import com.android.view.CropImageView;

import java.io.File;
import java.io.IOException;

import lib.crop.view.mode.CropMode;
import lib.crop.view.mode.RotateDegrees;

public class PhotoCropActivity2 extends AppCompatActivity {
    /**
     * Decoded in onCreate; after a successful save it is recycled and cleared unless it is the
     * same object as the crop.
     */
    private Bitmap sourceBitmap;
    private CropImageView cropView;
    private LinearLayout ratioLayout;
    // set once the done button was handled, so the crop is saved only once
    private boolean saving;
    private BannerAd helper;
    /**
     * Index of the highlighted child of ratioLayout: 0 square, 1 free, 2 4:3, 3 16:9, 4 3:4, 5
     * 9:16, matching onRatioClick.
     */
    private int selectedRatio;
    /**
     * Null when the extra is absent; done then never saves and only resets the flag.
     */
    private String outputPath;

    private void initHelper() {
        this.helper = new BannerAd(this, (ViewGroup) findViewById(IdRes.adContainer));
    }

    /**
     * Dispatches on the clicked view's id. A done tap while saving is set falls through every
     * branch and does nothing.
     */
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == IdRes.cancelButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == IdRes.rotateButton) {
            // Each tap turns the image a further 90 degrees.
            this.cropView.rotateImage(RotateDegrees.ROTATE_90D);
        } else if (id == IdRes.doneButton && !this.saving) {
            // The flag is cleared again below if the crop is null, the path is null or the
            // write fails, so done can be tapped again.
            this.saving = true;
            Bitmap croppedBitmap = this.cropView.getCroppedBitmap();
            if (croppedBitmap != null) {
                AppLog.debugWithTag("PhotoCropActivity",
                        "doneBtnClicked Width:" + croppedBitmap.getWidth() + " Height:" + croppedBitmap.getHeight());
                if (this.outputPath != null) {
                    try {
                        BitmapIO.writeBitmap(croppedBitmap, this.outputPath);
                        Bitmap bitmap = this.sourceBitmap;
                        // The source is recycled only when the crop is a different bitmap, because
                        // recycling a shared one would break the cropped image.
                        if (!(bitmap == null || bitmap == croppedBitmap)) {
                            bitmap.recycle();
                            this.sourceBitmap = null;
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(new File(this.outputPath)));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        // Returning here skips the flag reset, so saving stays set while the
                        // activity finishes.
                        return;
                    } catch (IOException e) {
                        // A failed write falls through to the reset below, leaving the activity
                        // open for another try.
                        e.printStackTrace();
                    }
                }
            }
            this.saving = false;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPhotoCrop);

        Uri uri = getIntent().getData();
        this.outputPath = getIntent().getStringExtra("INTENT_OUT_PATH");

        CropMode mode = CropMode.FREE;
        // Passes twice the screen size to readBitmap, e.g. 2160 and 3840 for a 1080 by 1920
        // screen.
        this.sourceBitmap = BitmapIO.readBitmap(uri, BaseApp.getScreenWidthOf(this) * 2, BaseApp.getScreenHeightOf(this) * 2);

        this.cropView = (CropImageView) findViewById(IdRes.cropView);
        // Skipped when either is null, so the crop view is left without an image.
        if (!(this.cropView == null || this.sourceBitmap == null)) {
            AppLog.debugWithTag("PhotoCropActivity", " onCreate() width:" + this.sourceBitmap.getWidth() + " height:" + this.sourceBitmap.getHeight());

            this.cropView.setImageBitmap(this.sourceBitmap);
            this.cropView.setCropMode(mode);
        }

        // Index 1 is the free entry, matching CropMode.FREE set above.
        this.selectedRatio = 1;
        this.ratioLayout = (LinearLayout) findViewById(IdRes.ratioLayout);
        if (!(this.ratioLayout == null || this.ratioLayout.getChildAt(this.selectedRatio) == null)) {
            this.ratioLayout.getChildAt(this.selectedRatio).setBackgroundColor(0xa0ffffff);
        }
        this.saving = false;

        initHelper();

    }

    @Override
    public void onDestroy() {
        if (this.helper != null) {
            this.helper.destroy();
            this.helper = null;
        }
        super.onDestroy();
    }

    public void onRatioClick(View view) {
        // An id that matches no branch leaves this at 0.
        int selectedRatio = 0;
        int id = view.getId();
        if (id == IdRes.squareRatioButton) {
            selectedRatio = 0;
            this.cropView.setCropMode(CropMode.SQUARE);
        } else if (id == IdRes.freeRatioButton) {
            selectedRatio = 1;
            this.cropView.setCropMode(CropMode.FREE);
        } else if (id == IdRes.ratio43Button) {
            selectedRatio = 2;
            this.cropView.setCropMode(CropMode.RATIO_4_3);
        } else if (id == IdRes.ratio169Button) {
            selectedRatio = 3;
            this.cropView.setCropMode(CropMode.RATIO_16_9);
        } else if (id == IdRes.ratio34Button) {
            selectedRatio = 4;
            this.cropView.setCropMode(CropMode.RATIO_3_4);
        } else if (id == IdRes.ratio916Button) {
            selectedRatio = 5;
            this.cropView.setCropMode(CropMode.RATIO_9_16);
        }
        // Repaints only when the choice changes. Going from free (1) to 16:9 (3) gives child 1 the
        // 0xffffff background and child 3 the 0xa0ffffff background, then stores 3.
        if (selectedRatio != this.selectedRatio) {
            this.ratioLayout.getChildAt(this.selectedRatio).setBackgroundColor(0xffffff);
            this.ratioLayout.getChildAt(selectedRatio).setBackgroundColor(0xa0ffffff);
            this.selectedRatio = selectedRatio;
        }
    }
}
