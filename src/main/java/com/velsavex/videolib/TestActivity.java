/*
 * Requests five native ads on creation and logs each loaded ad's status, id, title and body;
 * errors are only logged.
 */
package com.velsavex.videolib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class TestActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    private static final int NUM_NATIVE_ADS = 5;

    private NativeAdsManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager is kept in a field because onAdsLoaded later pulls the ads from it.
        manager = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", NUM_NATIVE_ADS);
        manager.setListener(this);
        manager.loadAds();
    }

    @Override
    public void onAdError(AdError error) {
        Log.v("Scroll View", "onAdError");

    }

    @Override
    public void onAdsLoaded() {
        Log.v("Scroll View", "onAdsLoaded");
        // Pulls exactly NUM_NATIVE_ADS ads, the same count requested in onCreate.
        for (int i = 0; i < NUM_NATIVE_ADS; i++) {
            NativeAd ad = manager.nextNativeAd();
            Log.v("NativeAd", "isAdLoaded = " + ad.isAdLoaded() + ", AdId = " + ad.getId() + ", " + "AdTitle = " + ad.getAdTitle() + ", AdBody = " + ad.getAdBody());
        }
    }
}
