/*
 * Lets the user crop one image and save the result. onCreate takes the input from INTENT_IN_PATH,
 * or from the first entry of INTENT_PATHS, decodes it at up to twice the screen size into the crop
 * view in FREE mode, and keeps an optional INTENT_OUT_PATH. Ratio buttons switch the crop mode and
 * move a highlight across menusLl, and rotate turns the image by 90 degrees. Done saves the crop
 * to the given path and finishes with RESULT_OK, or saves it to a new file and opens it in the
 * preview activity that a subclass supplies through getActivity; that activity's
 * INTENT_DONE_TO_FINISH reply also closes this screen.
 */
package com.velsavex.corephoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.velsavex.corephoto.support.BitmapLoader;
import com.velsavex.corephoto.support.FileNameHelper;
import com.xcsz.module.ads.BannerAd;
import com.xcsz.module.base.BaseApp;
import com.xcsz.module.base.log.Logger;

import java.io.File;
import java.io.IOException;

public class PhotoCropActivity extends AppCompatActivity {

    private static final String TAG = "PhotoCropActivity";

    protected static final int MODE_PREVIEW = 101;
    /**
     * The preview request code equals MODE_PREVIEW (101), so onActivityResult can recognise the
     * preview's reply.
     */
    private static final int REQ_FOR_PREVIEW = MODE_PREVIEW;

    /**
     * Decoded source image shown in the crop view. It is recycled only after a successful save to
     * a given output path, and only when it is not the cropped bitmap itself.
     */
    private Bitmap mBitmap;

    private CropImageView cropImageView;

    /**
     * Index of the highlighted child of menusLl. It starts at 1, the index onRatioClick uses for
     * FREE, which matches the initial crop mode.
     */
    private int preSelectedIndex;
    private LinearLayout menusLl;

    private BannerAd myBannerAd;

    /**
     * Target file from INTENT_OUT_PATH. When it is null, Done saves to a new file and opens a
     * preview instead of finishing.
     */
    private String outputPath;

    private boolean doneBtnClicked;

    private void initAdv() {
        myBannerAd = new BannerAd(this, (ViewGroup) findViewById(R.id.adv_ll));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful preview result carrying INTENT_DONE_TO_FINISH closes this screen, and
        // it passes the same flag on to its own caller so that caller can close as well.
        if (resultCode == RESULT_OK && requestCode == REQ_FOR_PREVIEW && data != null) {
            if (data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_DONE_TO_FINISH", true);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    /**
     * Called when a button of the UI is clicked.
     */
    public void onBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.action_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.action_rotate) {
            cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        } else if (id == R.id.action_done) {
            if ((!doneBtnClicked)) {
                // Set first and cleared only when saving fails, so Done succeeds at most once per activity instance.
                doneBtnClicked = true;

                // crop the image
                Bitmap cropped = cropImageView.getCroppedBitmap();
                if (cropped != null) {
                    Logger.info(TAG, "doneBtnClicked Width:" + cropped.getWidth() + " Height:" + cropped.getHeight());

                    if (outputPath == null) {
                        // no output path given: save to a new file and preview it
                        outputPath = new File(FileNameHelper.getInstance().getOutputDir(),
                                FileNameHelper.newFileName() + ".jpg").getAbsolutePath();

                        try {
                            FileNameHelper.getInstance().saveBitmap(cropped, outputPath, true);

                            Intent intent = new Intent(PhotoCropActivity.this, getActivity(MODE_PREVIEW));
                            intent.putExtra("INTENT_OUT_PATH", outputPath);
                            startActivityForResult(intent, REQ_FOR_PREVIEW);
                        } catch (Exception e) {
                            e.printStackTrace();
                            doneBtnClicked = false;
                        }
                        outputPath = null;
                    } else {
                        // save to the given output path
                        try {
                            FileNameHelper.getInstance().saveBitmap(cropped, outputPath, false);
                            // Frees the source bitmap before finishing, but not when the crop view
                            // returned that same object.
                            if (mBitmap != null && mBitmap != cropped) {
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                            setResult(RESULT_OK);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                            doneBtnClicked = false;
                        }
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        String inputPath = getIntent().getStringExtra("INTENT_IN_PATH");// as input
        outputPath = getIntent().getStringExtra("INTENT_OUT_PATH");// as output

        if (inputPath == null && getIntent().getStringArrayExtra("INTENT_PATHS") != null) {
            // fall back to the first of the given paths
            String[] tmp = getIntent().getStringArrayExtra("INTENT_PATHS");
            if (tmp.length > 0) inputPath = tmp[0];
        }

        CropImageView.CropMode mode = CropImageView.CropMode.FREE;

        // decode the input image at up to twice the screen size
        mBitmap = BitmapLoader.decodeScaled(inputPath, BaseApp.getScreenWidth(this) * 2, BaseApp.getScreenHeight(this) * 2);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Example: on a 1080x1920 screen the decode bounds are 2160x3840. If the bitmap is null,
        // the crop view gets no image.
        if (cropImageView != null && mBitmap != null) {
            Logger.info(TAG, " onCreate() width:" + mBitmap.getWidth() + " height:" + mBitmap.getHeight());

            cropImageView.setImageBitmap(mBitmap);
            cropImageView.setCropMode(mode);
        }

        // Highlights the button for the initial FREE mode.
        preSelectedIndex = 1;
        menusLl = (LinearLayout) findViewById(R.id.menus_ll);
        if (menusLl != null && menusLl.getChildAt(preSelectedIndex) != null) {
            menusLl.getChildAt(preSelectedIndex).setBackgroundColor(0xa0ffffff);
        }

        // Reset here so each new instance allows one successful Done.
        doneBtnClicked = false;

        initAdv();
    }

    @Override
    public void onDestroy() {
        if (myBannerAd != null) {
            myBannerAd.destroy();
            myBannerAd = null;
        }

        super.onDestroy();
    }

    /**
     * Called when a ratio button is clicked.
     */
    public void onRatioClick(View v) {
        // The index is the child position in menusLl for the chosen ratio, so the buttons in the
        // layout must be ordered 0 square, 1 free, 2 4:3, 3 16:9, 4 3:4, 5 9:16. An id that
        // matches none of them leaves the crop mode unchanged but moves the highlight to child 0.
        int index = 0;

        int vId = v.getId();
        if (vId == R.id.r1_1_iv) {
            index = 0;
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        } else if (vId == R.id.r_free_iv) {
            index = 1;
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else if (vId == R.id.r4_3_iv) {
            index = 2;
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
        } else if (vId == R.id.r16_9_iv) {
            index = 3;
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
        } else if (vId == R.id.r3_4_iv) {
            index = 4;
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        } else if (vId == R.id.r9_16_iv) {
            index = 5;
            cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        }
        // The old highlight is cleared and the new one set only when the selection changes.
        if (index != preSelectedIndex) {
            menusLl.getChildAt(preSelectedIndex).setBackgroundColor(0x00ffffff);
            menusLl.getChildAt(index).setBackgroundColor(0xa0ffffff);
            preSelectedIndex = index;
        }
    }

    protected Class<?> getActivity(int mode) {
        // overridden by subclasses to supply the preview activity
        return null;
    }

}
