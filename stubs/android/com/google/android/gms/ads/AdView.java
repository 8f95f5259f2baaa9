// Stand-in for the ad service's banner view (play-services-ads): a blank banner that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffeeeeee);
    }

    /**
     * Empty here; the real view requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }
}
