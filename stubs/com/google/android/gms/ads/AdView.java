// Stand-in for AdMob's banner view: no ad network here, so a loaded banner is a plain grey box
// with the word "Ad". Load results arrive later on the main thread, as from the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private boolean collapsible;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
            collapsible = extras != null && extras.getString("collapsible") != null;
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.LTGRAY);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    // No ad refresh to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    // No ad content to free: only the placeholder box is removed.
    public void destroy() {
        removeAllViews();
    }
}
