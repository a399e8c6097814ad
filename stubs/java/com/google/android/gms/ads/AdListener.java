// Stand-in for the ad service's AdListener (the ad service can't be had here): only onAdClosed,
// which InterstitialAd.show() reports at once; no other ad event ever comes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
