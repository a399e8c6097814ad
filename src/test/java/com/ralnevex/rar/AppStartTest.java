/*
 * Robolectric tests of the start path. The splash screen asks for a tap only on the first start,
 * and the main list then shows the start folder taken from preferences. The remove-ads item
 * reports failure while unpaid, and an interstitial is counted once after an extraction whose
 * result still applies. The measurement settings keep a fractional value.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.norviren.android.NorvirenProperties;
import com.norviren.android.utils.ConnUtils;
import com.rartool.superextract.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void splashAsksOnceThenMainListsFolder() throws Exception {
    File dir = Driver.dir();
    new File(dir, "sub").mkdir();
    Driver.write(dir, "b.txt", "text");
    Driver.write(dir, "a.zip", "not really");
    // commit writes the start folder synchronously, before MainActivity reads it.
    PreferenceManager.getDefaultSharedPreferences(App.ctx()).edit()
        .putString("prefs_start_folder", dir.getAbsolutePath()).commit();

    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    // On the first start, the splash layout's first child is a START button, and clicking it
    // starts MainActivity.
    assertEquals("START", ((TextView) layout.getChildAt(0)).getText().toString());
    layout.getChildAt(0).performClick();
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    Driver.idle();
    // ".." comes first, then the folder "sub" before the files, then the files by name: "a.zip"
    // before "b.txt".
    assertEquals(Arrays.asList("..", "sub", "a.zip", "b.txt"), Driver.names(main.listViewer));

    // The second start shows no button and goes on by itself.
    SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
    android.view.ViewGroup layout2 = (android.view.ViewGroup) ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
    // On the second start the layout is empty, with no button to press.
    assertEquals(0, layout2.getChildCount());
    // Advancing the main looper three seconds lets the delayed start run and the splash finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotNull(shadowOf(again).getNextStartedActivity());
    assertTrue(again.isFinishing());
  }

  @Test
  public void removeAdsFailsWhileUnpaid() throws Exception {
    MainActivity main = Driver.main(Driver.dir());
    // The menu is built and prepared as the system would, so the item's visibility is what the app
    // decides.
    android.view.Menu menu = new android.widget.PopupMenu(main, null).getMenu();
    main.onCreateOptionsMenu(menu);
    main.onPrepareOptionsMenu(menu);
    assertTrue(menu.findItem(R.id.maincmd_removeads).isVisible());
    Driver.menu(main, R.id.maincmd_removeads);
    // The toast ends with the purchase-failed text followed by a period.
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(StrF.st(R.string.purchase_failed) + "."));
  }

  @Test
  public void adIsShownOnceAfterExtractionAndResultStillApplies() throws Exception {
    File dir = Driver.dir();
    File arc = ArchiveTest.zip(new File(dir, "a.zip"), "x.txt", "data");
    MainActivity main = Driver.main(dir);
    Advert.getInstance().load();
    // The counter is read before extracting, so only the increase of one is checked.
    int shown = InterstitialAd.shownCount;
    File dest = new File(dir, "out");
    Intent options = new Intent().putExtra("destpath", dest.getAbsolutePath()).putExtra("dispextr", true);
    CmdExtract.doOptExtract(main, "", "", new String[] {arc.getAbsolutePath()}, options);
    // Runs the extraction with no prompt handler.
    Driver.command(main, null);
    assertEquals(shown + 1, InterstitialAd.shownCount);
    // With "dispextr" true, the list moves to the destination folder after extracting.
    assertEquals(dest.getAbsolutePath(), main.listViewer.curDir);
    // A toast still reports the result although the ad was shown.
    assertFalse(ShadowToast.shownToastCount() == 0);
  }

  @Test
  public void measurementConfigKeepsDecimalsAndSlowLinksAreNotFast() throws Exception {
    NorvirenProperties properties = NorvirenProperties.with(App.ctx());
    // The SDK's preference names are hidden, so here every one of its preference files is "null".
    properties.processConfig(new JSONObject("{\"rate\": 1.5}"), null);
    // The JSON value 1.5 comes back as the float 1.5, so the fractional part survives.
    assertEquals(1.5f, properties.getUIPreferences().getFloat("rate", 0f), 0f);
    // A mobile EDGE link must not count as fast.
    assertFalse(ConnUtils.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
  }
}
