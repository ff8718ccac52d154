// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads, so every
// screen goes on as it does when ads fail to load. See README.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
