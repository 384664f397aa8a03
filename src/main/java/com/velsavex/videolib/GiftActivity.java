/*
 * Gift list screen that uses this module's adapter and puts a loaded native ad at the top of the
 * list, destroying the ad when the activity ends.
 */
package com.velsavex.videolib;

import com.facebook.ads.NativeAd;
import com.velsavex.corephoto.GiftBaseActivity;
import com.velsavex.corephoto.ads.nativead.NativeAdManager;
import com.velsavex.videolib.view.adapter.GiftViewAdapter;

public class GiftActivity extends GiftBaseActivity {
    @Override
    protected void createAdapter(){
        mAdapter = new GiftViewAdapter(appList, this);
    }
    @Override
    protected void populateAppList () {
        // The base entries load first, so the ad inserted at index 0 sits above them. It is
        // skipped when the manager is uninitialised or the ad has not loaded.
        super.populateAppList();

        NativeAd nativeAd = null;
        if(NativeAdManager.getInstance() != null) {
            nativeAd = NativeAdManager.getInstance().getNativeAd();
        }
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            appList.add(0, nativeAd);
        }
    }
    @Override
    protected void onDestroy() {
        // Destroys the ad before the base teardown runs.
        if(NativeAdManager.getInstance() != null) {
            NativeAdManager.getInstance().destroyAd();
        }
        super.onDestroy();
    }
}
