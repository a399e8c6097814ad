/*
 * Singleton that preloads and shows an interstitial ad at most once per 30 minutes, and only while
 * the no-ads purchase is known to be missing. The time of the last shown ad is kept in shared
 * preferences under LastAdTime: load starts fetching within the last 10 seconds before the
 * interval ends, and doInterstitial shows a loaded ad, records the time and passes the activity
 * result on once the ad is closed.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public enum Advert {
  INSTANCE;

  public static Advert getInstance() {
    return INSTANCE;
  }

  private static final boolean TEST_ADS=false;
  private static final boolean ADS_EVERY_TIME=false;

  // Not show ads more often than once per 30 min.
  private static final int MIN_TIME_BETWEEN_ADS=30*60000;
  private static final int MAX_PRELOAD_TIME=10000; // 10 sec

  public static final boolean PRO_VERSION = false;
  public static final boolean ALLOW_ADS = !PRO_VERSION;
  /**
   * When LastAdTime holds this value, load, doInterstitial and areAdsDisabled all treat ads as
   * turned off.
   */
  public static final long SPECIAL1 = 1985229328L;

  private long startLoadTime;
  public enum PURCHASE_NOADS {PRESENT,MISSING,UNKNOWN}
  /**
   * Both UNKNOWN and PRESENT block load and doInterstitial; only MISSING allows ads.
   */
  public PURCHASE_NOADS purchase=PURCHASE_NOADS.UNKNOWN; // Need a public modifier to check purchase state.

  InterstitialAd interstitial;

  public void load() {
    if (Advert.this.purchase!=Advert.PURCHASE_NOADS.MISSING)
      return;
    long lTime=System.currentTimeMillis();
    long lastTime=SystemF.getSharedPref().getLong("LastAdTime",0);
    long passedTime=lTime-lastTime;

    // Preload shortly before the next ad is allowed; SPECIAL1 as last ad time disables ads.
    if ((passedTime<=0 || (MIN_TIME_BETWEEN_ADS-passedTime)<=MAX_PRELOAD_TIME)
        && lastTime!=SPECIAL1) {
      // An ad that is still not loaded is replaced only after 10 seconds have passed since its
      // request began.
      boolean loadAd=(interstitial!=null && !interstitial.isLoaded()
          && (System.currentTimeMillis()-startLoadTime)>MAX_PRELOAD_TIME);
      if (interstitial==null || loadAd) {
        interstitial=new InterstitialAd(App.ctx());
        interstitial.setAdUnitId("");
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        startLoadTime=System.currentTimeMillis();
      }
    }
  }

  public boolean doInterstitial(final Activity activity, final int requestCode,
      final int resultCode, final Intent intent) {
    if (Advert.this.purchase!=Advert.PURCHASE_NOADS.MISSING)
      return false;

    if (interstitial==null)
      return false;
    // The extra marks a result that already went through an ad, so passing it on through
    // onCommandResult cannot show a second one.
    if (intent!=null && intent.getBooleanExtra("adsprocessed",false))
      return false;

    if (!interstitial.isLoaded())
      return false;

    long cTime=System.currentTimeMillis();
    SharedPreferences Pref=SystemF.getSharedPref();
    long lastTime=Pref.getLong("LastAdTime",0);
    long passedTime=cTime-lastTime;
    if (!ADS_EVERY_TIME) {
      // && binds tighter than ||, so SPECIAL1 blocks the ad whatever the elapsed time.
      if (passedTime>0 && passedTime<MIN_TIME_BETWEEN_ADS || lastTime==SPECIAL1)
          return false;
    }

    SharedPreferences.Editor ed=Pref.edit();
    ed.putLong("LastAdTime",cTime);
    ed.apply(); // Save last ad show time
    if (intent!=null)
      intent.putExtra("adsprocessed",true);

    interstitial.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        // Clearing the field lets the next load call request a fresh ad.
        interstitial=null;
        if (intent!=null && activity instanceof onResult)
          ((onResult)activity).onCommandResult(requestCode,resultCode,intent);
        return;
      }
    });
    interstitial.show();
    return true;
  }

  interface onResult {
    public void onCommandResult(final int requestCode, final int resultCode, final Intent intent);
  }


  public boolean areAdsDisabled() {
    return (purchase==PURCHASE_NOADS.PRESENT
        || SystemF.getSharedPref().getLong("LastAdTime",0)==SPECIAL1);
  }
}
