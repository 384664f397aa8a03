/*
 * Picks a collage template, either a free curve or a standard layout, and launches the matching
 * video collage editor. The two template lists are loaded once and kept in `layoutsS` and
 * `layoutsD`. `goCollageEditor` checks storage permissions, chooses the editor class by layout
 * type, finds the template's position and passes the part count, template index and a new .mp4
 * output path as extras. A RewardAd is created in `initAdv` and follows the activity lifecycle.
 * Its reward callback records the time in preferences and unlocks the curve templates. When the
 * editor returns a done flag, this picker finishes too.
 */
package com.velsavex.corevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velsavex.corephoto.TemplateActivity;
import com.velsavex.corephoto.operation.collage.BgOperation;
import com.velsavex.corephoto.operation.collage.layout.CurveLayout;
import com.velsavex.corephoto.operation.collage.layout.curve.FreeCurveLayout;
import com.velsavex.corephoto.support.FileNameHelper;
import com.velsavex.corephoto.support.PermissionHelper;
import com.velsavex.corephoto.support.collage.CollageLayoutRepository;
import com.velsavex.corephoto.view.AppAlertDialog;
import com.velsavex.corevideo.util.DurationFormatter;
import com.xcsz.module.ads.RewardAd;
import com.xcsz.module.base.log.Logger;

import java.io.File;
import java.util.List;

public class CollageTemplateActivity extends TemplateActivity implements RewardAd.RewardListener {
    private static final String LAST_WATCH_TIME = "LAST_WATCH_TIME";

    private RewardAd myRewardAd;

    protected boolean forResult;

    /**
     * Mode codes passed to `getActivityClass` to choose the collage editor class.
     */
    protected static final int MODE_VIDEOD_COLLAGE = 101;
    protected static final int MODE_VIDEOS_COLLAGE = 102;

    protected static final int REQ_VIDEO_EDITOR = 101;

    private void showRewardedDialog() {
        // `Message.obtain` ties the message to this Handler. The dialog's button result arrives in
        // `arg1`.
        Message msg = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // -1 is the positive (OK) button
                if (msg.arg1 == -1) {
                    showRewardedVideo();
                }
            }
        });

        new AppAlertDialog(this, R.string.reward_ad, R.string.reward_ad_msg,
                android.R.string.cancel, android.R.string.ok, msg).show();
    }

    private void showRewardedVideo() {

        myRewardAd.showAd();
    }

    @Override
    public List<BgOperation> get2DCurves() {
        // Loaded once and then reused, so lock flags set on these objects persist between calls.
        if (layoutsS == null)
            layoutsS = CollageLayoutRepository.getCurves(10);

        if (!isUserRewarded())
            for (CurveLayout l : (List<CurveLayout>) (List) layoutsS)
                l.setLocked(true);

        return layoutsS;
    }

    @Override
    public List<BgOperation> get2DLayouts() {
        if (layoutsD == null)
            layoutsD = CollageLayoutRepository.getLayouts(10);

        return layoutsD;
    }

    @Override
    public void goCollageEditor(BgOperation  bg) {
        // Stored even when permission is missing, so `mLayout` reflects the latest pick.
        mLayout = bg;
        Class clzz = null;
        int templateIndex;

        if (PermissionHelper.hasPermissions(this)) {
            if (mLayout == null)
                return;

            // Every layout passed in must be a CurveLayout. Free curves go to the S editor, and
            // the rest go to the D editor.
            CurveLayout layout = (CurveLayout) mLayout;
            int numOfParts = layout.getNumOfParts();
            if (layout instanceof FreeCurveLayout) {
                if (!isUserRewarded()) {
                    showRewardedDialog();
                    return;
                }
                clzz = getActivityClass(MODE_VIDEOS_COLLAGE);
                // The index is searched in the list that matches the layout type, so the editor
                // can look up the same template.
                templateIndex = findIndex(layoutsS, numOfParts, layout);
            } else {
                clzz = getActivityClass(MODE_VIDEOD_COLLAGE);
                templateIndex = findIndex(layoutsD, numOfParts, layout);
            }

            // The output file name is generated here and only passed on. This method does not
            // create the file.
            File file = new File(DurationFormatter.getInstance().getOutputDir(), FileNameHelper.generateFileName() + ".mp4");
            Logger.debug("TemplateActivity", "outputPath:" + file.getAbsolutePath());
            Intent inent = new Intent(this, clzz);
            inent.putExtra("INTENT_NUM_OF_PARTS", numOfParts);
            inent.putExtra("INTENT_TEMPLATE_INDEX", templateIndex);
            inent.putExtra("INTENT_OUT_PATH", file.getAbsolutePath());
            // `onCreate` sets `forResult` to true, so the editor is started for a result and can
            // ask this picker to close via `onActivityResult`.
            if (forResult) {
                startActivityForResult(inent, REQ_VIDEO_EDITOR);
            } else {
                startActivity(inent);
            }

        } else {
            // Nothing is launched on this path. The user has to pick the template again once
            // permission is granted.
            PermissionHelper.requestPermissions(this, false);
        }
    }

    @Override
    protected void initAdv() {
        super.initAdv();
        // `onPause`, `onResume` and `onDestroy` use `myRewardAd` directly, so `initAdv` must run
        // before them.
        myRewardAd = new RewardAd(this);
        myRewardAd.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQ_VIDEO_EDITOR) {
            if (data != null)
                if (data.getBooleanExtra("INTENT_DONE_TO_FINISH", false)) {
                    finish();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forResult = true;
    }

    @Override
    public void onDestroy() {
        myRewardAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        myRewardAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        myRewardAd.resume(this);
        super.onResume();
    }


    public void onRewarded() {
        long now = System.currentTimeMillis();
        // Saved to this activity's own preferences under `LAST_WATCH_TIME`, using `apply`, so the
        // write is asynchronous.
        getPreferences(MODE_PRIVATE).edit().putLong(LAST_WATCH_TIME, now).apply();

        // Goes through `get2DCurves` so the list is loaded if needed. It then clears every lock
        // and redraws the curve list.
        for(CurveLayout layout : (List<CurveLayout>)(List)get2DCurves()){
            layout.setLocked(false);
        }

        curveAdapter.notifyDataSetChanged();
    }

    // Curves are always treated as unlocked.
    private boolean isUserRewarded() {
        return true;
    }
}
