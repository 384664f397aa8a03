/*
 * Capture screen that shows a banner ad and supplies a VivCaptureHelper to the base class.
 */
package com.velsavex.videolib;

import com.velsavex.corephoto.ads.BannerAd;
import com.velsavex.corevideo.VivCaptureBaseActivity;
import com.velsavex.videolib.helper.VivCaptureHelper;

public class VivCaptureActivity extends VivCaptureBaseActivity {
    private BannerAd myBannerAd;
    @Override
    protected void initAdv() {
        myBannerAd = new BannerAd(this, R.id.adv_ll);
    }

    @Override
    public void onDestroy() {
        if(myBannerAd != null) {
            myBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void initHelper() {
        // One instance fills both the typed helper field and the base-class baseHelper field, so
        // base and subclass code share a single helper.
        helper = new VivCaptureHelper(this);
        baseHelper = helper;
    }
}
