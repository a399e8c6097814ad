/*
 * Drives one run from a launcher intent to a saved screenshot. The folder is written to the
 * default shared preferences before either activity is built. SplashActivity is set up, its START
 * button is clicked if present, and the main looper is idled. The intent the splash started is
 * then used to build MainActivity. MainActivity's title, list rows, status text and visible menu
 * titles go to standard output, and its decor view is drawn into a PNG.
 */
package com.ralnevex.rar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rartool.superextract.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Starts the app under Robolectric as a launcher would (README: "Start the app"): SplashActivity,
 * START on the first start, then MainActivity on the folder given as -Dstart.folder (a sample
 * folder is made when none is given). Prints what the screen shows and saves it as a PNG
 * (-Dstart.png, default target/start.png). Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    String folder = System.getProperty("start.folder");
    // An empty property counts as unset, so -Dstart.folder= also gets the sample folder: one
    // subfolder, one text file and a zip holding one entry.
    if (folder == null || folder.isEmpty()) {
      File dir = Files.createTempDirectory("start").toFile();
      new File(dir, "subfolder").mkdir();
      Files.write(new File(dir, "notes.txt").toPath(), "Some text\n".getBytes());
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "photos.zip")))) {
        zip.putNextEntry(new ZipEntry("a.txt"));
        zip.write("a".getBytes());
      }
      folder = dir.getAbsolutePath();
    }
    // commit() writes synchronously, so the value is stored before the splash activity is created
    // below.
    PreferenceManager.getDefaultSharedPreferences(App.ctx()).edit()
        .putString("prefs_start_folder", PathF.removeEndSlash(folder)).commit();

    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    Button start = findButton((ViewGroup) splash.getWindow().getDecorView(), "START");
    // With no START button the click is skipped and the run goes straight to idling the main
    // looper.
    if (start != null)
      start.performClick();
    // idleFor advances Robolectric's clock by three seconds, running main-thread tasks that are
    // due within that span.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    Intent next = shadowOf(splash).getNextStartedActivity();

    // visible() attaches the window, so the decor view is laid out with a real size before it is
    // drawn below.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Title: " + main.getTitle());
    for (ListItem item : main.listViewer.fileList)
      System.out.println("Row: " + item.name + (item.dir ? "/" : "  " + item.size + " bytes"));
    System.out.println("Status: " + ((TextView) main.findViewById(R.id.mainlist_status)).getText());
    // The PopupMenu only supplies an empty Menu for the activity's own create and prepare
    // callbacks to fill; only items still visible after onPrepareOptionsMenu are printed.
    Menu menu = new PopupMenu(main, null).getMenu();
    main.onCreateOptionsMenu(menu);
    main.onPrepareOptionsMenu(menu);
    for (int i = 0; i < menu.size(); i++)
      if (menu.getItem(i).isVisible())
        System.out.println("Menu: " + menu.getItem(i).getTitle());

    View decor = main.getWindow().getDecorView();
    // Each side is kept at least 1 because createBitmap rejects a zero size; a decor view that was
    // never laid out then yields a 1x1 image.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    String png = System.getProperty("start.png", "target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved: " + new File(png).getAbsolutePath());
  }

  /**
   * Depth-first search in child order, returning the first Button whose text equals the given text
   * exactly, or null when none matches.
   */
  private static Button findButton(ViewGroup group, String text) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View v = group.getChildAt(i);
      if (v instanceof Button && text.contentEquals(((Button) v).getText()))
        return (Button) v;
      if (v instanceof ViewGroup) {
        Button b = findButton((ViewGroup) v, text);
        if (b != null)
          return b;
      }
    }
    return null;
  }
}
