// Stand-in for the ad SDK's banner AdView: an empty view, since there is no ad network here to
// fill it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, whereas the real banner requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
