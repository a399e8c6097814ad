// Stand-in for the ad service's InterstitialAd (the ad service can't be had here): a requested ad
// "loads" at once and show() shows nothing, reporting onAdClosed right away so that the app's
// after-ad path runs. shownCount tells how often an ad was shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public static int shownCount;
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        shownCount++;
        if (listener != null)
            listener.onAdClosed();
    }
}
