// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad ever loads, so every
// screen goes on as it does when ads fail to load. See README.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
