/*
 * Test helpers that drive the app's screens under Robolectric the way a user would: they make
 * temporary folders and files, open the main screen on a chosen folder and press menu items. When
 * a screen is started for a result, runScreen or command takes it from the caller's shadow, builds
 * it from the same intent, lets the test act on it, then passes its result code and intent back to
 * the caller through deliver. Steps that can post work to the main looper are followed by idle, so
 * callbacks have run before the next check. command also polls a running BackgroundCommand and
 * answers the prompts it raises.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a user would: screens started for a result are run and answered. */
class Driver {
  /** Answers a prompt that a command screen raises; returns the prompt's result intent or null. */
  interface Answer {
    /**
     * The returned activity's shadow supplies the result code and intent sent back to the command;
     * returning null makes command fail on that prompt.
     */
    Activity answer(ShadowActivity.IntentForResult prompt);
  }

  /**
   * Each call makes a fresh, uniquely named folder under the system temp directory, so tests do
   * not see each other's files.
   */
  static File dir() throws IOException {
    return Files.createTempDirectory("rar").toFile();
  }

  static File write(File dir, String name, String text) throws IOException {
    File f = new File(dir, name);
    // Creates missing parent folders so names such as "sub/one.txt" work; the result of mkdirs is
    // not checked.
    f.getParentFile().mkdirs();
    // Bytes come from the platform default charset, and an existing file of that name is
    // overwritten.
    Files.write(f.toPath(), text.getBytes());
    return f;
  }

  static String read(File f) throws IOException {
    return new String(Files.readAllBytes(f.toPath()));
  }

  static void idle() {
    // Runs the tasks queued on Robolectric's main looper up to the current clock, so posted UI
    // work has happened before the caller checks state.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits (running the main looper) until the condition holds. */
  static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Gives up after 20 seconds of wall time, running the looper every 10 ms so work posted from
    // background threads is picked up; the final assert tests the condition once more, so it
    // passes if it became true on the last pass.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      idle();
      Thread.sleep(10);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  static String text(Activity a, int id) {
    // Throws ClassCastException if the view is not a TextView and NullPointerException if the id
    // is not in the layout.
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static MainActivity main(File folder) {
    // The start folder is written before the activity is built, and commit writes it
    // synchronously, so the first listing already shows that folder.
    PreferenceManager.getDefaultSharedPreferences(App.ctx()).edit()
        .putString("prefs_start_folder", folder.getAbsolutePath()).commit();
    // setup() takes the activity through create, start, post-create, resume and visible.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return main;
  }

  static void menu(Activity activity, int id) {
    // The handler is called directly with a fake item, so the id need not belong to an inflated
    // menu.
    activity.onOptionsItemSelected(new RoboMenuItem(id));
    idle();
  }

  static List<String> names(FileListBase list) {
    List<String> names = new ArrayList<>();
    // Names come back in display order, which the tests compare against expected lists.
    for (ListItem item : list.fileList)
      names.add(item.name);
    return names;
  }

  static void select(FileListBase list, String... names) {
    // Marks every entry whose name equals any given name; entries already selected stay selected
    // and unknown names are ignored.
    for (ListItem item : list.fileList)
      for (String n : names)
        if (item.name.equals(n))
          item.selected = true;
  }

  static ShadowActivity.IntentForResult next(Activity caller) {
    // Idling first lets a start posted by a click or menu handler reach the shadow; the shadow's
    // queue is consumed, so a second call returns the next start or null.
    idle();
    return shadowOf(caller).getNextStartedActivityForResult();
  }

  /** Runs a screen that `caller` started for a result, with `finish` acting on it, and hands its result back. */
  static <T extends Activity> T runScreen(Activity caller, Class<T> type, java.util.function.Consumer<T> finish) {
    ShadowActivity.IntentForResult started = next(caller);
    // Fails unless the next started activity is of the expected class, naming what was started
    // instead, or null.
    if (started == null || !started.intent.getComponent().getClassName().equals(type.getName()))
      throw new AssertionError("expected " + type.getSimpleName() + ", started: " + (started == null ? null : started.intent));
    // Built from the caller's intent so its extras arrive exactly as the app passed them.
    T screen = Robolectric.buildActivity(type, started.intent).setup().get();
    idle();
    finish.accept(screen);
    idle();
    // Must come after finish so the result code and intent the screen set are the ones passed
    // back.
    deliver(caller, started, screen);
    return screen;
  }

  static void deliver(Activity caller, ShadowActivity.IntentForResult started, Activity screen) {
    ShadowActivity s = shadowOf(screen);
    // The caller receives the screen's result as if it had returned, matched by the started
    // intent, so the caller's result handling runs.
    shadowOf(caller).receiveResult(started.intent, s.getResultCode(), s.getResultIntent());
    idle();
  }

  /** Runs the BackgroundCommand that `caller` started, answering its prompts, until it ends or stays open. */
  static BackgroundCommand command(Activity caller, Answer answer) throws InterruptedException {
    ShadowActivity.IntentForResult started = next(caller);
    if (started == null || !started.intent.getComponent().getClassName().equals(BackgroundCommand.class.getName()))
      throw new AssertionError("expected BackgroundCommand, started: " + (started == null ? null : started.intent));
    BackgroundCommand bck = Robolectric.buildActivity(BackgroundCommand.class, started.intent).setup().get();
    // Allows 30 seconds for the command; the loop also stops once the screen finishes or cmdDone
    // is set.
    long end = System.currentTimeMillis() + 30000;
    while (!bck.isFinishing() && !bck.cmdDone && System.currentTimeMillis() < end) {
      idle();
      // Each prompt the command starts is answered in the same pass; a null Answer or a null reply
      // fails the test, so commands expected to run unprompted pass null.
      ShadowActivity.IntentForResult prompt = shadowOf(bck).getNextStartedActivityForResult();
      if (prompt != null) {
        Activity reply = answer == null ? null : answer.answer(prompt);
        if (reply == null)
          throw new AssertionError("unexpected prompt " + prompt.intent);
        shadowOf(bck).receiveResult(prompt.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
      }
      Thread.sleep(10);
    }
    idle();
    if (bck.cmdDone && !bck.isFinishing()) // The screen stays open with its messages: close it.
      bck.btncancel_clicked(null);
    idle();
    // A timeout also lands here, since the loop then ends without the screen finishing.
    if (!bck.isFinishing())
      throw new AssertionError("command did not end");
    // The caller then gets the command's result, as when the main list switches to archive mode
    // after an archive is opened.
    deliver(caller, started, bck);
    return bck;
  }

  /** Starts a prompt screen from its intent and lets `act` answer it. */
  static <T extends Activity> T prompt(ShadowActivity.IntentForResult prompt, Class<T> type, java.util.function.Consumer<T> act) {
    // Nothing is delivered here; the screen is returned so its result can be passed on, as an
    // Answer does for command.
    T screen = Robolectric.buildActivity(type, prompt.intent).setup().get();
    idle();
    act.accept(screen);
    idle();
    return screen;
  }
}
