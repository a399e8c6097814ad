/*
 * Tests of the app's secondary screens and helper classes: settings, help, about, new folder,
 * one-time notices, extract options and file info are each started from the intent the main screen
 * or the test builds, then checked through their views and results. Other tests call static
 * helpers directly: path rules, the string history kept in preferences, the password cache, volume
 * size parsing and mask selection. The private start method builds a screen from an intent after
 * checking that it targets the expected class.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.rartool.superextract.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
  private static <T extends Activity> T start(Intent intent, Class<T> type) {
    // Fails with a clear message when nothing was started, before the class check would throw on a
    // null intent.
    assertNotNull("nothing started", intent);
    assertEquals(type.getName(), intent.getComponent().getClassName());
    T screen = Robolectric.buildActivity(type, intent).setup().get();
    Driver.idle();
    return screen;
  }

  @Test
  public void settingsSortAndHistoryApplyOnReturn() throws Exception {
    File dir = Driver.dir();
    new File(dir, "a_dir").mkdir();
    new File(dir, "z_dir").mkdir();
    for (String n : new String[] {"a.txt", "b.rar", "c.txt", "x.rev"})
      Driver.write(dir, n, n);
    // History lists are seeded so the settings below can be seen clearing them; 20 and 3 are the
    // caps passed.
    SystemF.prefStringsAppend("ArcHistory", "/x/old.rar", 20);
    SystemF.prefStringsAppend("ExtrPathHistory", "/x/out", 3);
    MainActivity main = Driver.main(dir);
    // b.rar and x.rev form the archive group ahead of a.txt and c.txt.
    assertEquals(Arrays.asList("..", "a_dir", "z_dir", "b.rar", "x.rev", "a.txt", "c.txt"), Driver.names(main.listViewer));

    Driver.menu(main, R.id.maincmd_settings);
    ShadowActivity.IntentForResult started = Driver.next(main);
    // The settings screen is started for a result with this request code, and the list changes
    // only once that result is delivered.
    assertEquals(21, started.requestCode);
    SettingsActivity settings = start(started.intent, SettingsActivity.class);
    ((ListPreference) settings.findPreference("prefs_sort")).setValue("NameReverse");
    ((CheckBoxPreference) settings.findPreference("prefs_archistory")).setChecked(false);
    ((CheckBoxPreference) settings.findPreference("prefs_extr_folder_history")).setChecked(false);
    // finish then deliver mimic the user leaving settings, which lets the main screen apply the
    // new sort and the history switches.
    settings.finish();
    Driver.deliver(main, started, settings);

    // Reverse order keeps ".." and folders first and ".rev" files with the archives.
    assertEquals(Arrays.asList("..", "z_dir", "a_dir", "x.rev", "b.rar", "c.txt", "a.txt"), Driver.names(main.listViewer));
    // Turning history off empties both stored lists.
    assertTrue(SystemF.prefStringsRead(SystemF.getSharedPref(), "ArcHistory").isEmpty());
    assertTrue(SystemF.prefStringsRead(SystemF.getSharedPref(), "ExtrPathHistory").isEmpty());
  }

  @Test
  public void helpShowsEveryTopicTheCodeNamesAndFollowsLinks() throws Exception {
    TreeSet<String> topics = new TreeSet<>();
    // Collects every quoted lowercase .html name in the app's Java sources; each must exist as an
    // asset under help/ with an h2 title.
    Pattern quoted = Pattern.compile("\"([a-z_]+\\.html)\"");
    // The path is relative to the working directory, so the test must run from the module folder.
    try (Stream<java.nio.file.Path> files = Files.walk(Paths.get("src/main/java"))) {
      for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
        for (Matcher m = quoted.matcher(new String(Files.readAllBytes(p))); m.find(); )
          topics.add(m.group(1));
    }
    // Ensures the scan found something rather than passing over an empty set.
    assertTrue(topics.size() > 5);
    for (String topic : topics) {
      String page = new String(App.ctx().getAssets().open("help/" + topic).readAllBytes());
      // Non-greedy, so only the first heading's text is taken as the title the Help view must
      // show.
      Matcher title = Pattern.compile("<h2>(.*?)</h2>").matcher(page);
      assertTrue(topic, title.find());
      Help help = start(new Intent(App.ctx(), Help.class).putExtra("helptopic", topic), Help.class);
      assertTrue(topic, Driver.text(help, R.id.help_text).contains(title.group(1)));
    }

    MainActivity main = Driver.main(Driver.dir());
    Driver.menu(main, R.id.maincmd_help);
    // Help from the menu is started without a result, so the plain next started activity is read.
    Intent fromMenu = shadowOf(main).getNextStartedActivity();
    assertEquals("contents.html", fromMenu.getStringExtra("helptopic"));
    Help contents = start(fromMenu, Help.class);
    Spanned shown = (Spanned) ((TextView) contents.findViewById(R.id.help_text)).getText();
    // Links in the shown page are ClickableSpans; the first must open Help on one of the collected
    // topics.
    ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
    assertTrue(links.length > 0);
    links[0].onClick(contents.findViewById(R.id.help_text));
    assertTrue(topics.contains(shadowOf(contents).getNextStartedActivity().getStringExtra("helptopic")));
  }

  @Test
  public void aboutFromDrawerToolbarShowsNameVersionYearsAndAnimatesLogo() throws Exception {
    MainActivity main = Driver.main(Driver.dir());
    android.widget.Toolbar toolbar = (android.widget.Toolbar) main.findViewById(R.id.drawer_toolbar);
    // The about item sits in the drawer toolbar's menu; performIdentifierAction returns true when
    // the item is handled.
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.navpanel_about, 0));
    Driver.idle();
    AboutRAR about = start(shadowOf(main).getNextStartedActivity(), AboutRAR.class);
    String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
    assertEquals(StrF.st(R.string.app_name) + " " + version, Driver.text(about, R.id.about_rar_version));
    int year = RarJni.libGetBuildYear();
    assertTrue(year >= 2014);
    assertTrue(Driver.text(about, R.id.about_rar_copyright).contains("2014-" + year));
    assertEquals(View.GONE, about.findViewById(R.id.about_translator).getVisibility());
    View logo = about.findViewById(R.id.about_logo);
    // The logo has no animation until it is tapped.
    assertNull(logo.getAnimation());
    logo.performClick();
    assertNotNull(logo.getAnimation());
  }

  @Test
  public void newFolderFromContextMenuIsCreatedAndListed() throws Exception {
    File dir = Driver.dir();
    // A folder with the template name already exists, so the proposal gets the suffix 1.
    new File(dir, StrF.st(R.string.new_folder_template)).mkdir();
    MainActivity main = Driver.main(dir);
    ListView lv = main.listViewer.listView;
    // Position 0 is the up entry; the popup's item listener is then called directly for New
    // folder.
    lv.getOnItemLongClickListener().onItemLongClick(lv, lv, 0, 0);
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_mainctx_new_folder));
    String proposed = StrF.st(R.string.new_folder_template) + "1";
    Driver.runScreen(main, NewFolder.class, s -> {
      EditText name = (EditText) s.findViewById(R.id.getstring_string);
      assertEquals(proposed, name.getText().toString());
      assertNotNull(s.findViewById(R.id.getstring_info));
      s.btnok_clicked(null);
    });
    assertTrue(new File(dir, proposed).isDirectory());
    assertTrue(Driver.names(main.listViewer).contains(proposed));
  }

  @Test
  public void externalCardNoticeShowsUntilDone() throws Exception {
    MainActivity main = Driver.main(Driver.dir());
    // The notice is started for a result, and its request code is checked below.
    OneTimeNotify.show(main, OneTimeNotify.MsgType.EXTERNAL_CARD);
    ShadowActivity.IntentForResult started = Driver.next(main);
    assertEquals(28, started.requestCode);
    OneTimeNotify notice = start(started.intent, OneTimeNotify.class);
    assertEquals(StrF.st(R.string.extcard_title), notice.getTitle().toString());
    assertTrue(Driver.text(notice, R.id.onetimenotify_info).contains(ExternalCard.getPath(true)));
    CheckBox notAgain = (CheckBox) notice.findViewById(R.id.onetimenotify_notshowagain);
    // Don't-show-again starts ticked, so OK stores the choice and the next show starts nothing.
    assertTrue(notAgain.isChecked());
    notice.btnok_clicked(null);
    Driver.deliver(main, started, notice);
    OneTimeNotify.show(main, OneTimeNotify.MsgType.EXTERNAL_CARD);
    // Driver.next returns null because no screen was started.
    assertNull(Driver.next(main));

    // On a fresh start, unticking "don't show again" brings the notice back next time.
    SystemF.getSharedPref().edit().clear().commit();
    OneTimeNotify.show(main, OneTimeNotify.MsgType.EXTERNAL_CARD);
    notice = start(Driver.next(main).intent, OneTimeNotify.class);
    ((CheckBox) notice.findViewById(R.id.onetimenotify_notshowagain)).performClick();
    OneTimeNotify.show(main, OneTimeNotify.MsgType.EXTERNAL_CARD);
    assertNotNull(Driver.next(main));
  }

  @Test
  public void extractOptionsProposePathsAndRememberTheChosenOne() throws Exception {
    File dir = Driver.dir();
    File arc = ArchiveTest.zip(new File(dir, "pack.zip"), "a.txt", "a");
    MainActivity main = Driver.main(dir);
    // The archive is selected, not just under the cursor, before Extract is chosen.
    Driver.select(main.listViewer, "pack.zip");
    Driver.menu(main, R.id.maincmd_extract);
    ShadowActivity.IntentForResult started = Driver.next(main);
    assertEquals(2, started.requestCode);
    Intent in = started.intent;
    String d = dir.getAbsolutePath();
    // Destination and current folder are both the listed folder, with the archive's path and its
    // name without extension, pack.
    assertArrayEquals(new String[] {d, arc.getAbsolutePath(), "pack", d},
        new String[] {in.getStringExtra("destpath"), in.getStringExtra("arcname"), in.getStringExtra("appendname"), in.getStringExtra("curdir")});
    GetExtrOptActivity opt = start(in, GetExtrOptActivity.class);
    assertFalse(opt.findViewById(R.id.getextr_arctosubfolders).isEnabled());
    AutoCompleteTextView dest = (AutoCompleteTextView) opt.findViewById(R.id.getextr_destpath);
    assertEquals(d, dest.getText().toString());

    // The proposed paths leave out the one already shown; picking one fills the field.
    opt.findViewById(R.id.getextr_history).performClick();
    // The history button starts a PopupList for a result, with the proposed paths in its strlist
    // extra.
    ShadowActivity.IntentForResult popupStarted = shadowOf(opt).getNextStartedActivityForResult();
    PopupList popup = start(popupStarted.intent, PopupList.class);
    ArrayList<String> proposed = popupStarted.intent.getStringArrayListExtra("strlist");
    assertFalse(proposed.contains(d));
    // The index of d + "/pack" among the proposals is the row tapped; if absent it would be -1.
    int pick = proposed.indexOf(d + "/pack");
    ListView list = (ListView) popup.findViewById(R.id.popup_list);
    list.performItemClick(null, pick, pick);
    // Delivered to the options screen, not to main, since that screen started the popup.
    Driver.deliver(opt, popupStarted, popup);
    assertEquals(d + "/pack", dest.getText().toString());

    // A relative path is taken from the current folder, and OK keeps it in the history.
    dest.setText("custom");
    opt.btnok_clicked(null);
    // custom is relative, so with d as /t the result would be /t/custom.
    assertEquals(d + "/custom", shadowOf(opt).getResultIntent().getStringExtra("destpath"));
    GetExtrOptActivity again = start(in, GetExtrOptActivity.class);
    again.findViewById(R.id.getextr_history).performClick();
    // A new options screen lists d/custom first, marked with the history icon in the parallel
    // intlist.
    Intent popup2 = shadowOf(again).getNextStartedActivityForResult().intent;
    assertEquals(d + "/custom", popup2.getStringArrayListExtra("strlist").get(0));
    assertEquals(R.drawable.ic_small_history, (int) popup2.getIntegerArrayListExtra("intlist").get(0));
  }

  @Test
  public void infoFilesCountsTheSelection() throws Exception {
    File dir = Driver.dir();
    Driver.write(dir, "sub/one.txt", "12345");
    Driver.write(dir, "sub/two.txt", "123");
    Driver.write(dir, "top.txt", "12");
    MainActivity main = Driver.main(dir);
    Driver.select(main.listViewer, "sub", "top.txt");
    Driver.menu(main, R.id.maincmd_info);
    ShadowActivity.IntentForResult started = Driver.next(main);
    assertEquals(25, started.requestCode);
    InfoFiles info = start(started.intent, InfoFiles.class);
    // With several entries selected the single pathname row is hidden.
    assertEquals(View.GONE, info.findViewById(R.id.info_file_pathname).getVisibility());
    // The totals appear only after counting finishes, so the test polls until the size is shown.
    Driver.await(() -> !Driver.text(info, R.id.info_total_size).isEmpty());
    // Traced: one.txt, two.txt and top.txt are 3 files, sub is 1 folder, and 5 + 3 + 2 = 10 bytes.
    assertEquals("3", Driver.text(info, R.id.info_file_count));
    assertEquals("1", Driver.text(info, R.id.info_folder_count));
    assertEquals("10", Driver.text(info, R.id.info_total_size));
    assertTrue(info.findViewById(R.id.info_md5).isEnabled());
    assertNotNull(info.findViewById(R.id.info_checksum_list));
  }

  @Test
  public void pathRules() {
    // Removing the name from a top-level path leaves the root, and a bare name leaves an empty
    // path.
    assertEquals("/", PathF.removeNameFromPath("/b"));
    assertEquals("/a", PathF.removeNameFromPath("/a/b.txt"));
    assertEquals("", PathF.removeNameFromPath("a.txt"));
    // addEndSlash leaves an empty path and the root alone and appends one slash otherwise.
    assertEquals("", PathF.addEndSlash(""));
    assertEquals("/", PathF.addEndSlash("/"));
    assertEquals("/a/", PathF.addEndSlash("/a"));
    // The extension comes from the last name only: dots in folder names and a leading dot do not
    // count, and of "x.tar.gz" only "gz" is taken.
    assertEquals("", PathF.getExt("/a.d/.profile"));
    assertEquals("", PathF.getExt("/a.d/file"));
    assertEquals("gz", PathF.getExt("x.tar.gz"));
    // setExt with null drops only the last extension; with a name it appends one.
    assertEquals("x.tar", PathF.setExt("x.tar.gz", null));
    assertEquals("/a.d/file.txt", PathF.setExt("/a.d/file", "txt"));
    // Case is ignored, and volume suffixes must be .rNN or .NNN forms, so a.r1 and a.0001 fail, as
    // do a bare "rar" and a path where .zip names a folder.
    for (String arc : new String[] {"A.RAR", "b.zip", "c.r01", "d.001", "e.7z"})
      assertTrue(arc, PathF.isArcName(arc));
    for (String other : new String[] {"rar", "a.txt", "a.r1", "a.0001", "/x.zip/file"})
      assertFalse(other, PathF.isArcName(other));
  }

  @Test
  public void stringHistoryPutsNewestFirstWithoutCopiesUpToItsCap() {
    // Traced with cap 3: a; b,a; c,b,a; a again moves to the front giving a,c,b; d gives d,a,c and
    // the oldest, b, drops out.
    for (String s : new String[] {"a", "b", "c", "a", "d"})
      SystemF.prefStringsAppend("Hist", s, 3);
    assertEquals(Arrays.asList("d", "a", "c"), SystemF.prefStringsRead(SystemF.getSharedPref(), "Hist"));
  }

  @Test
  public void passwordCacheExpiresFallsBackAndResets() {
    // The cache is a shared instance, so it is reset before use.
    PasswordCache cache = PasswordCache.getInstance();
    cache.reset();
    char[] psw = "secret".toCharArray();
    // The last argument is a lifetime: this one outlives the test, while 0 below expires at once.
    cache.addPassword("/a.rar", psw, 60000);
    Arrays.fill(psw, (char) 0); // callers wipe their copy
    // The caller's copy was zeroed, yet the cache still returns secret, so it holds its own copy.
    assertArrayEquals("secret".toCharArray(), cache.getPassword("/a.rar"));
    cache.addPassword("/old.rar", "stale".toCharArray(), 0);
    assertNull(cache.getPassword("/old.rar"));
    // remember sets a fallback returned for archives with no live entry, while /a.rar keeps its
    // own password.
    cache.remember("all".toCharArray(), 1);
    assertArrayEquals("all".toCharArray(), cache.getPassword("/old.rar"));
    assertArrayEquals("secret".toCharArray(), cache.getPassword("/a.rar"));
    cache.reset();
    // Without a fallback this would be "all", so reset clears the entries and the fallback alike.
    assertNull(cache.getPassword("/a.rar"));
  }

  @Test
  public void volumeSizeShowsLargestExactUnitAndReadsBack() {
    Intent intent = new Intent(App.ctx(), AskCreateVolume.class).putExtra("arcname", "/a.rar");
    // Sizes of 100 MB, 1.5 KB, 4 GB and 3 KB; each must read back from the box and unit to the
    // same byte count.
    for (long size : new long[] {100L << 20, 1536, 4L << 30, 3L << 10}) {
      AskCreateVolume ask = Robolectric.buildActivity(AskCreateVolume.class, new Intent(intent).putExtra("volsize", size)).setup().get();
      EditText box = (EditText) ask.findViewById(R.id.askcreatevol_volsize);
      Spinner unit = (Spinner) ask.findViewById(R.id.askcreatevol_volsizeitem);
      assertEquals(size, VolumeSize.getVolSize(box, unit));
      if (size == 100L << 20)
        assertEquals("100 MB", box.getText() + " " + unit.getSelectedItem());
    }
    AskCreateVolume ask = Robolectric.buildActivity(AskCreateVolume.class, intent).setup().get();
    EditText box = (EditText) ask.findViewById(R.id.askcreatevol_volsize);
    Spinner unit = (Spinner) ask.findViewById(R.id.askcreatevol_volsizeitem);
    // A comma decimal separator is accepted: 1.5 at unit index 2 reads as 3 << 19 = 1572864 bytes,
    // 1.5 times 1048576.
    box.setText("1,5");
    unit.setSelection(2);
    assertEquals(3L << 19, VolumeSize.getVolSize(box, unit));
    box.setText("");
    // An empty box reads as 0.
    assertEquals(0, VolumeSize.getVolSize(box, unit));
  }

  @Test
  public void selectByMaskUsesWildcardsAndSeveralMasks() throws Exception {
    File dir = Driver.dir();
    for (String n : new String[] {"a.TXT", "b.tmp", "book.pdf", "ab.pdf", "c.doc"})
      Driver.write(dir, n, n);
    MainActivity main = Driver.main(dir);
    // Masks are split on semicolons and commas, spaces allowed: *.t?t matches a.TXT ignoring case
    // but not b.tmp, b*.pdf matches book.pdf but not ab.pdf, and ?.doc matches c.doc.
    main.onCommandResult(29, Activity.RESULT_OK, new Intent().putExtra("resstr", "*.t?t; b*.pdf,?.doc"));
    List<String> selected = new ArrayList<>();
    for (ListItem item : main.listViewer.fileList)
      if (item.selected)
        selected.add(item.name);
    assertEquals(Arrays.asList("a.TXT", "book.pdf", "c.doc"), selected);
  }
}
