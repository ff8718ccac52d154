// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads, so every
// screen goes on as it does when ads fail to load. See README.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
