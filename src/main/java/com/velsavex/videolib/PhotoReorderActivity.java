/*
 * Reorder screen that attaches a banner ad to the adv_ll view in initAdv, then destroys and clears
 * it before the base teardown in onDestroy.
 */
package com.velsavex.videolib;

import com.velsavex.corephoto.ads.BannerAd;
import com.velsavex.corevideo.PhotoReorderBaseActivity;

public class PhotoReorderActivity extends PhotoReorderBaseActivity {
    private BannerAd myBannerAd;
    @Override
    protected void initAdv() {
        myBannerAd = new BannerAd(this, R.id.adv_ll);
    }

    @Override
    public void onDestroy() {
        if(myBannerAd != null) {
            myBannerAd.destroy();
            myBannerAd = null;
        }
        super.onDestroy();
    }
}
