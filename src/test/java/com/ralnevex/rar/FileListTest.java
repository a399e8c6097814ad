/*
 * Tests of the file list screens, driven through Driver: each builds folders in a temp directory,
 * opens the main screen on them and acts through taps, long presses, context menus, the drawer and
 * the back key. Checks read the list's entries, cursor position, current folder and archive state,
 * and the files on disk afterwards. Static helpers find an entry's position by name and simulate
 * taps and context commands on it, while Browse and InfoFiles screens are built directly from
 * intents.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.rartool.superextract.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
  /**
   * Index of the named entry in display order, which is also its list view position; fails if the
   * name is absent, and with duplicate names the first is used.
   */
  static int pos(FileListBase list, String name) {
    int pos = Driver.names(list).indexOf(name);
    assertTrue(name + " not listed", pos >= 0);
    return pos;
  }

  /** A tap on a list entry. */
  static void click(FileListBase list, String name) {
    int pos = pos(list, name);
    // The view is null and the id equals the position; performItemClick runs the list's item click
    // listener.
    list.listView.performItemClick(null, pos, pos);
    Driver.idle();
  }

  /** A long press on a main list entry, then a tap on an item of the context menu it shows. */
  static void contextCommand(MainActivity main, String name, int itemId) {
    ListView lv = main.listViewer.listView;
    int pos = pos(main.listViewer, name);
    // The long-click listener is called directly, then the popup it showed is taken as
    // Robolectric's latest popup menu.
    lv.getOnItemLongClickListener().onItemLongClick(lv, lv, pos, pos);
    android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
    // The item must be visible for this entry, as a user could only tap a shown item.
    assertTrue(menu.findItem(itemId).isVisible());
    // Runs the popup's handling for that item id, as a tap on it would.
    menu.performIdentifierAction(itemId, 0);
    Driver.idle();
  }

  /** The entry the list is positioned on. */
  static String cursor(FileListBase list) {
    // Maps the list view's selected position back to an entry name; with nothing selected the
    // position is -1 and get throws.
    return list.fileList.get(list.listView.getSelectedItemPosition()).name;
  }

  static List<String> selected(FileListBase list) {
    List<String> names = new ArrayList<>();
    for (ListItem item : list.fileList)
      if (item.selected)
        names.add(item.name);
    return names;
  }

  /**
   * Sizes differ so size sorting has a defined order: c.bin 3, z.rar 10, b.txt 50 and a.zip 100
   * bytes; sub2 is made before sub1 so sorting, not creation order, decides.
   */
  static File sample() throws Exception {
    File dir = Driver.dir();
    new File(dir, "sub2").mkdir();
    new File(dir, "sub1").mkdir();
    Driver.write(dir, "a.zip", "x".repeat(100));
    Driver.write(dir, "b.txt", "x".repeat(50));
    Driver.write(dir, "c.bin", "x".repeat(3));
    Driver.write(dir, "z.rar", "x".repeat(10));
    return dir;
  }

  @Test
  public void listOrdersUpFoldersArchivesFilesAndFollowsSortSettings() throws Exception {
    File dir = sample();
    MainActivity main = Driver.main(dir);
    // Default order is the up entry, folders, archives (.zip, .rar), then other files, each group
    // by name.
    assertEquals(Arrays.asList("..", "sub1", "sub2", "a.zip", "z.rar", "b.txt", "c.bin"), Driver.names(main.listViewer));

    // With the sample sizes c.bin 3, z.rar 10, b.txt 50 and a.zip 100 bytes, ascending size gives
    // exactly the file order expected below.
    SystemF.getSharedPref().edit().putString("prefs_sort", "SizeReverse").putBoolean("prefs_arcfirst", false).commit();
    // The list is reread so the changed preferences are applied.
    main.update(true, false);
    // Smallest first, archives among the files, folders still on top in name order.
    assertEquals(Arrays.asList("..", "sub1", "sub2", "c.bin", "z.rar", "b.txt", "a.zip"), Driver.names(main.listViewer));
  }

  @Test
  public void enterUpAndBackLandOnTheFolderLeft() throws Exception {
    File dir = sample();
    // mkdirs finds sub2 already there; the file gives that folder one entry.
    Driver.write(dir, "sub2/inner.txt", "in");
    MainActivity main = Driver.main(dir);
    click(main.listViewer, "sub2");
    assertEquals(new File(dir, "sub2").getAbsolutePath(), main.listViewer.curDir);
    assertEquals(Arrays.asList("..", "inner.txt"), Driver.names(main.listViewer));
    click(main.listViewer, "..");
    assertEquals(dir.getAbsolutePath(), main.listViewer.curDir);
    // Going up leaves the cursor on the folder just left.
    assertEquals("sub2", cursor(main.listViewer));

    main.onBackPressed(); // back into sub2
    assertEquals(new File(dir, "sub2").getAbsolutePath(), main.listViewer.curDir);
    main.onBackPressed(); // back to where it started, on sub2
    assertEquals(dir.getAbsolutePath(), main.listViewer.curDir);
    assertEquals("sub2", cursor(main.listViewer));
    assertFalse(main.isFinishing());
    main.onBackPressed(); // history is empty
    assertTrue(main.isFinishing());

    // A second instance checks the key path: key down on back is consumed and a long press
    // finishes the screen.
    MainActivity again = Driver.main(dir);
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertTrue(again.onKeyLongPress(KeyEvent.KEYCODE_BACK, back));
    assertTrue(again.isFinishing());
  }

  @Test
  public void backStepsOutOfArchiveFoldersToTheArchive() throws Exception {
    File dir = Driver.dir();
    // The archive file is followed by name and content pairs, here a file inside a folder and one
    // at the root.
    ArchiveTest.zip(new File(dir, "pack.zip"), "inner/a.txt", "a", "b.txt", "b");
    MainActivity main = Driver.main(dir);
    click(main.listViewer, "pack.zip");
    // Opening the archive runs a BackgroundCommand; a null Answer means it must end without
    // prompts.
    Driver.command(main, null);
    click(main.listViewer, "inner");
    assertEquals(Arrays.asList("..", "a.txt"), Driver.names(main.listViewer));
    main.onBackPressed();
    // Back from inner returns to the archive root, shown by an empty arcDir, with the cursor on
    // the folder left.
    assertEquals("", main.listViewer.arcDir);
    assertEquals("inner", cursor(main.listViewer));
    // A second back leaves the archive altogether and lands on the archive file in its folder.
    main.onBackPressed();
    assertFalse(main.listViewer.arcMode);
    assertEquals(dir.getAbsolutePath(), main.listViewer.curDir);
    assertEquals("pack.zip", cursor(main.listViewer));
  }

  @Test
  public void drawerOpensClosesAndOpensFavoritesAndArchiveHistory() throws Exception {
    File dir = sample();
    File arc = ArchiveTest.zip(new File(dir, "pack.zip"), "in.txt", "inside");
    MainActivity main = Driver.main(dir);
    // The home id is the toolbar's up button, which opens the drawer.
    Driver.menu(main, android.R.id.home);
    assertTrue(main.navDrawer.isOpen());
    // Back closes an open drawer instead of leaving the screen.
    main.onBackPressed();
    assertFalse(main.navDrawer.isOpen());
    assertFalse(main.isFinishing());

    click(main.listViewer, "sub1");
    // Adding a favourite records the current folder, listed by its name.
    main.navigationEvent(NavDrawer.GROUP_COMMANDS, NavDrawer.COMMAND_FAV_ADD, null);
    assertEquals(Arrays.asList("sub1"), FavoritesAdd.getFavNames());
    click(main.listViewer, "..");
    // Favourites are opened by name; the child index passed is 0.
    main.navigationEvent(NavDrawer.GROUP_FAVORITES, 0, "sub1");
    assertEquals(new File(dir, "sub1").getAbsolutePath(), main.listViewer.curDir);
    main.navigationEvent(NavDrawer.GROUP_COMMANDS, NavDrawer.COMMAND_FAV_ORGANIZE, null);
    // Organize shows an AlertDialog with a list; tapping the first row checks sub1 and OK removes
    // it.
    android.app.AlertDialog organize = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
    organize.getListView().performItemClick(null, 0, 0); // check it for removal
    organize.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Driver.idle();
    assertEquals(Arrays.asList(), FavoritesAdd.getFavNames());

    // An empty inner path opens the archive at its root; the command it starts is run by
    // Driver.command.
    main.listViewer.openArchive(arc.getAbsolutePath(), "");
    Driver.command(main, null);
    assertTrue(main.listViewer.arcMode);
    click(main.listViewer, ".."); // out of the archive, on it
    assertFalse(main.listViewer.arcMode);
    assertEquals("pack.zip", cursor(main.listViewer));
    Driver.menu(main, android.R.id.home); // the drawer is filled again on opening
    android.widget.ExpandableListAdapter drawer = main.navDrawer.expListView.getExpandableListAdapter();
    // The archive opened above heads the history group, shown by file name.
    assertEquals("pack.zip", drawer.getChild(NavDrawer.GROUP_HISTORY, 0));
    // Choosing it from history reopens the archive through another command.
    main.navigationEvent(NavDrawer.GROUP_HISTORY, 0, "pack.zip");
    Driver.command(main, null);
    assertTrue(main.listViewer.arcMode);
    assertEquals(arc.getAbsolutePath(), main.listViewer.getArcName());
    assertEquals(Arrays.asList("..", "in.txt"), Driver.names(main.listViewer));
  }

  @Test
  public void selectByMaskFromContextMenuSelectsMatchingEntries() throws Exception {
    File dir = sample();
    Driver.write(dir, "d.TXT", "upper");
    MainActivity main = Driver.main(dir);
    // The first mask offered is built from the pressed entry's extension.
    contextCommand(main, "b.txt", R.id.menu_mainctx_select_mask);
    Driver.runScreen(main, PopupList.class, s -> {
      ListView masks = (ListView) s.findViewById(R.id.popup_list);
      assertEquals("*.txt", masks.getAdapter().getItem(0));
      masks.performItemClick(null, 0, 0);
    });
    // d.TXT is selected too, so mask matching ignores case.
    assertEquals(Arrays.asList("b.txt", "d.TXT"), selected(main.listViewer));

    // The same mask handed back with maskselect false deselects the matching entries, leaving
    // nothing selected.
    main.onCommandResult(29, Activity.RESULT_OK, new Intent().putExtra("resstr", "*.txt").putExtra("maskselect", false));
    assertEquals(Arrays.asList(), selected(main.listViewer));
  }

  @Test
  public void newFolderAndRenameFromContextMenu() throws Exception {
    File dir = sample();
    MainActivity main = Driver.main(dir);
    // New folder is offered on the up entry too; with no folder of the template name yet, the
    // template itself is proposed.
    contextCommand(main, "..", R.id.menu_mainctx_new_folder);
    Driver.runScreen(main, NewFolder.class, s -> {
      EditText name = (EditText) s.findViewById(R.id.getstring_string);
      assertEquals(StrF.st(R.string.new_folder_template), name.getText().toString());
      name.setText("made");
      s.btnok_clicked(null);
    });
    assertTrue(new File(dir, "made").isDirectory());
    // The list is reread with the cursor on the new folder.
    assertEquals("made", cursor(main.listViewer));

    contextCommand(main, "b.txt", R.id.menu_mainctx_rename);
    Driver.runScreen(main, RenameFile.class, s -> {
      ((EditText) s.findViewById(R.id.getstring_string)).setText("renamed.txt");
      s.btnok_clicked(null);
    });
    assertFalse(new File(dir, "b.txt").exists());
    // The same 50 bytes are read back under the new name.
    assertEquals("x".repeat(50), Driver.read(new File(dir, "renamed.txt")));
    assertEquals("renamed.txt", cursor(main.listViewer));
  }

  static Browse browse(File dir, String flag) {
    // browsesrc ends with a slash; a non-null flag picks the mode and also supplies the default
    // name new.rar.
    Intent intent = new Intent(App.ctx(), Browse.class).putExtra("browsesrc", dir.getAbsolutePath() + "/");
    if (flag != null)
      intent.putExtra(flag, true).putExtra("fname", "new.rar");
    return Robolectric.buildActivity(Browse.class, intent).setup().get();
  }

  static String result(Activity screen) {
    // A pick finishes the screen with RESULT_OK and the chosen path in browseres.
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    return shadowOf(screen).getResultIntent().getStringExtra("browseres");
  }

  @Test
  public void browsePicksFolderFileOrSaveName() throws Exception {
    File dir = sample();
    Driver.write(dir, "sub1/deep.txt", "d");
    // Folder-only mode lists no files, leaving the up entry and the two folders.
    Browse folder = browse(dir, "browseflonly");
    assertEquals(Arrays.asList("..", "sub1", "sub2"), Driver.names(folder.listViewer));
    click(folder.listViewer, "sub1");
    folder.btnok_clicked(null);
    assertEquals(new File(dir, "sub1").getAbsolutePath(), result(folder));

    Browse file = browse(dir, null);
    click(file.listViewer, "sub1");
    // In file mode a tap on a file returns at once, without OK.
    click(file.listViewer, "deep.txt");
    assertEquals(new File(dir, "sub1/deep.txt").getAbsolutePath(), result(file));

    Browse save = browse(dir, "browsesavefile");
    EditText name = (EditText) save.findViewById(R.id.browse_savename);
    assertEquals("new.rar", name.getText().toString());
    // In save mode a tap on a file copies its name into the name box and keeps the screen open; OK
    // then returns that path.
    click(save.listViewer, "b.txt");
    assertFalse(save.isFinishing());
    assertEquals("b.txt", name.getText().toString());
    save.btnok_clicked(null);
    assertEquals(new File(dir, "b.txt").getAbsolutePath(), result(save));
  }

  @Test
  public void infoFilesKeepsItsFragmentAcrossRecreation() throws Exception {
    File dir = sample();
    // selnames carries absolute paths of the entries to inspect.
    Intent intent = new Intent(App.ctx(), InfoFiles.class)
        .putExtra("selnames", new String[] {new File(dir, "b.txt").getAbsolutePath()});
    ActivityController<InfoFiles> controller = Robolectric.buildActivity(InfoFiles.class, intent).setup();
    InfoFiles.TaskFragment fragment = controller.get().retainedFragment;
    Driver.idle();
    // recreate destroys and rebuilds the activity as on a configuration change; the same fragment
    // must come back and point at the new activity.
    controller.recreate();
    Driver.idle();
    assertSame(fragment, controller.get().retainedFragment);
    assertSame(controller.get(), fragment.hostActivity);
  }
}
