/*
 * Shows a RecyclerView list with native ads mixed into the inherited item list. For the ad view
 * type it inflates an ad card with its own holder; other types go to the inherited create and bind
 * logic. Binding an ad sizes the media view from the cover image, capped at half the screen width.
 * It then replaces the AdChoicesView, scales the icon, fills the text and registers the
 * call-to-action button for clicks.
 */
package com.velsavex.videolib.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.velsavex.corephoto.g.i;
import com.velsavex.corephoto.k;
import com.velsavex.corephoto.view.a.c;
import com.velsavex.videolib.R;

import java.util.List;

public class GiftViewAdapter extends c {

    public GiftViewAdapter(List<Object> appModels, k giftActivity) {
        super(appModels, giftActivity);
    }

    @Override
    public a onCreateViewHolder(ViewGroup parent, int viewType) {
        a viewHolder;
        // Ad cards get their own layout and a 10-pixel margin on each side; all other types use
        // the inherited holder.
        if (viewType == VIEW_TYPE_ADS) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_native_ads, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            v.setLayoutParams(params);
            viewHolder = new AdViewHolder(v);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(a holder, int position) {

        // NativeAd entries are cast to AdViewHolder, which holds only when this position's view
        // type made onCreateViewHolder build one.
        Object appModel = appModels.get(position);
        if (appModel instanceof NativeAd) {
            renderAds((AdViewHolder) holder, (NativeAd) appModel);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void renderAds(AdViewHolder holder, NativeAd nativeAd) {

        // A null or not yet loaded ad is skipped, so the holder's views keep whatever they showed
        // before.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            int adWidth = 0;
            int adHeight = 0;

            try {
                NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                if (adCoverImage != null) {
                    adWidth = adCoverImage.getWidth();
                    adHeight = adCoverImage.getHeight();
                }
                // With no cover image, or one reporting 0, width falls back to screenWidth and
                // height to half of it, so the media view gets screenWidth / 2.
                if (adWidth == 0) {
                    adWidth = screenWidth;
                }
                if (adHeight == 0) {
                    adHeight = (int) (adWidth / 2);
                }

                // Height scales the cover's aspect ratio to the screen width but never exceeds
                // half of it. With screenWidth 1080 and a 1200x628 cover, 1080 / 1200 * 628 = 565,
                // so the height is min(565, 540) = 540.
                holder.promoMv.setLayoutParams(
                        new RelativeLayout.LayoutParams(screenWidth, Math.min((int) (screenWidth / (double) adWidth * adHeight), (int) (screenWidth / 2))));
                holder.promoMv.setNativeAd(nativeAd);
                // Removes earlier AdChoicesView children from a recycled card, walking backwards
                // so removals don't shift indices still to be checked; without this each bind
                // would add one more.
                for (int j = holder.topRl.getChildCount() - 1; j >= 0; j--) {
                    if (holder.topRl.getChildAt(j) instanceof AdChoicesView) {
                        holder.topRl.removeViewAt(j);
                    }
                }
                AdChoicesView adChoicesView = new AdChoicesView(giftActivity, nativeAd, true);
                holder.topRl.addView(adChoicesView);

                holder.mTitleTv.setText(nativeAd.getAdTitle());
                NativeAd.Image icon = nativeAd.getAdIcon();
                if (icon != null) {
                    int width = icon.getWidth();
                    int height = icon.getHeight();
                    // Icon height is clamped: over 200 becomes 200, under 100 becomes 150, with
                    // width scaled to keep the ratio. A 160x80 icon becomes 300x150. A zero-height
                    // icon makes the division throw, and the catch below stops the bind there.
                    if (height > 200) {
                        height = 200;
                        width = icon.getWidth() * 200 / icon.getHeight();
                    } else if (height < 100) {
                        height = 150;
                        width = icon.getWidth() * 150 / icon.getHeight();
                    }
                    holder.mLogoIv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    i.a(giftActivity, icon.getUrl(), holder.mLogoIv);
                }

                holder.mDescTv.setText(nativeAd.getAdBody());
                holder.mOpenBtn.setText(nativeAd.getAdCallToAction());

                // Only the call-to-action button is registered, so taps elsewhere on the card do
                // nothing for the ad.
                nativeAd.registerViewForInteraction(holder.mOpenBtn);

            } catch (Exception e) {
                // Any failure while binding is only logged, so one bad ad can't crash the list;
                // views set before the failure keep their new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the ad-only container and media view, and points the inherited logo, title, description
     * and button fields at ad layout ids so renderAds can fill them.
     */
    public static class AdViewHolder extends c.a {

        public RelativeLayout topRl;
        public MediaView promoMv;

        public AdViewHolder(View itemView) {
            super(itemView);
            topRl = (RelativeLayout) itemView.findViewById(R.id.adUnit);
            promoMv = (MediaView) itemView.findViewById(R.id.nativeAdMv);

            mLogoIv = (ImageView) itemView.findViewById(R.id.nativeLogo);
            mTitleTv = (TextView) itemView.findViewById(R.id.nativeAdTitle);
            mDescTv = (TextView) itemView.findViewById(R.id.nativeAdDesc);
            mOpenBtn = (Button) itemView.findViewById(R.id.nativeAdCTA);
        }
    }
}
