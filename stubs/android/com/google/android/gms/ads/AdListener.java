// Stand-in for the ad service's listener (play-services-ads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
