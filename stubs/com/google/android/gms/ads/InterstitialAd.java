// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads, so every
// screen goes on as it does when ads fail to load. See README.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served, so nothing is ever loaded. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false, unlike a real ad once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
