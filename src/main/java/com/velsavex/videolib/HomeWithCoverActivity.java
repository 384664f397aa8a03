/*
 * Home screen that initialises the banner and native ad managers in initAdv and releases both in
 * onDestroy, before the base teardown.
 */
package com.velsavex.videolib;

import com.velsavex.corephoto.ads.AdsManager;
import com.velsavex.corephoto.ads.nativead.NativeAdManager;
import com.velsavex.corevideo.HomeWithCoverBaseActivity;

public class HomeWithCoverActivity extends HomeWithCoverBaseActivity {
    @Override
    protected void initAdv() {
        AdsManager.init(this);
        NativeAdManager.init(this);
    }

    @Override
    protected Class<?> getActivityClass(int id) {
        Class<?> clazz = null;
        switch (id) {
            case 10001:
                clazz = CoverEditorActivity.class;
                break;
            default:
                clazz = HomeBaseActivity.getActivityClassStatic(id);
                break;
        }
        return clazz;
    }

    @Override
    public void onDestroy() {
        AdsManager.release();
        NativeAdManager.release();

        super.onDestroy();
    }
}
