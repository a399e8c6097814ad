/*
 * Robolectric tests that drive archive work through the main screen as a user would. They add the
 * current folder in RAR 4 and ZIP, then list, extract, test and delete an entry inside each
 * archive. Other tests rebuild a ZIP whose central directory was cut off, and delete files and
 * folders on disk after confirmation. zip() builds the test archives with java.util.zip.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.rartool.superextract.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
  static File zip(File arc, String... namesAndTexts) throws IOException {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(arc))) {
      // Arguments alternate name and text, so an odd count throws at i + 1; the text is stored
      // with the platform default charset.
      for (int i = 0; i < namesAndTexts.length; i += 2) {
        out.putNextEntry(new ZipEntry(namesAndTexts[i]));
        out.write(namesAndTexts[i + 1].getBytes());
      }
    }
    return arc;
  }

  /** Adds the selected files through the add dialog, as the menu does, under the proposed name. */
  static void addThroughMenu(MainActivity main, String proposedName, int formatId) throws InterruptedException {
    Driver.menu(main, R.id.maincmd_add);
    // Inside the add dialog, the proposed name is checked, the format chosen and OK pressed; the
    // command then runs with no prompt handler.
    Driver.runScreen(main, GetArcNameActivity.class, s -> {
      assertEquals(proposedName, ((EditText) s.findViewById(R.id.getarc_arcname)).getText().toString());
      ((RadioGroup) s.findViewById(R.id.getarc_format)).check(formatId);
      s.btnok_clicked(null);
    });
    Driver.command(main, null);
  }

  @Test
  public void addListExtractTestAndDeleteInRarAndZip() throws Exception {
    // Runs the same steps for RAR 4 and ZIP, each in a fresh folder.
    for (int format : new int[] {R.id.getarc_fmt_rar4, R.id.getarc_fmt_zip}) {
      File dir = Driver.dir();
      File src = new File(dir, "src");
      Driver.write(src, "one.txt", "first file");
      Driver.write(src, "two.txt", "second file, a bit longer");
      // This text is 34 characters long and is checked later as the entry size.
      Driver.write(src, "three.bin", "3333333333333333333333333333333333");
      MainActivity main = Driver.main(src);
      // Nothing selected: the whole folder is added under the folder's name.
      addThroughMenu(main, "src", format);
      String arcName = format == R.id.getarc_fmt_zip ? "src.zip" : "src.rar";
      File arc = new File(src, arcName);
      assertTrue(arc.isFile());
      // The list shows the archive's folder with the cursor on it.
      assertEquals(src.getAbsolutePath(), main.listViewer.curDir);
      // After adding, the list cursor rests on the new archive.
      assertEquals(arcName, main.listViewer.fileList.get(main.listViewer.listView.getSelectedItemPosition()).name);

      // Open it as a folder.
      main.listViewer.openArchive(arc.getAbsolutePath(), "");
      Driver.command(main, null);
      assertTrue(main.listViewer.arcMode);
      // Entries are sorted by name, so three.bin sits at index 2 after "..".
      assertEquals(Arrays.asList("..", "one.txt", "three.bin", "two.txt"), Driver.names(main.listViewer));
      assertEquals(34, main.listViewer.fileList.get(2).size);

      // Extract everything with the proposed options.
      File out = new File(dir, "out");
      Driver.menu(main, R.id.maincmd_extract);
      Driver.runScreen(main, GetExtrOptActivity.class, s -> {
        ((EditText) s.findViewById(R.id.getextr_destpath)).setText(out.getAbsolutePath());
        s.btnok_clicked(null);
      });
      Driver.command(main, null);
      // Each extracted file must match its source byte for byte.
      for (String n : new String[] {"one.txt", "two.txt", "three.bin"})
        assertArrayEquals(Files.readAllBytes(new File(src, n).toPath()), Files.readAllBytes(new File(out, n).toPath()));

      // Test: the screen reports the archive OK.
      main.listViewer.openArchive(arc.getAbsolutePath(), "");
      Driver.command(main, null);
      Driver.menu(main, R.id.maincmd_test);
      BackgroundCommand test = Driver.command(main, null);
      ListView messages = (ListView) test.findViewById(R.id.bckcmd_messages);
      assertTrue(messages.getAdapter().getCount() > 0);
      // The finished test command leaves rarx at 0.
      assertEquals(0, test.fragment.rarx);

      // Delete one entry inside the archive.
      main.listViewer.selectAll(false);
      // The selection was cleared first, so only two.txt is deleted.
      Driver.select(main.listViewer, "two.txt");
      Driver.menu(main, R.id.maincmd_delete);
      // Answers confirm dialog 2 with the positive button.
      main.onDlgClick(2, DialogInterface.BUTTON_POSITIVE);
      Driver.command(main, null);
      // The open archive is read again by itself.
      Driver.command(main, null);
      assertTrue(main.listViewer.arcMode);
      assertEquals(Arrays.asList("..", "one.txt", "three.bin"), Driver.names(main.listViewer));
    }
  }

  @Test
  public void repairRebuildsZipWithoutCentralDirectory() throws Exception {
    File dir = Driver.dir();
    File arc = zip(new File(dir, "broken.zip"), "a.txt", "alpha", "b.txt", "beta");
    byte[] all = Files.readAllBytes(arc.toPath());
    int cut = 0;
    // Scans from the end toward the start and overwrites cut at each central directory signature,
    // so cut ends at the lowest such offset. If none were found, cut would stay 0 and the file
    // would become empty.
    for (int i = all.length - 4; i >= 0; i--)
      if (all[i] == 'P' && all[i + 1] == 'K' && all[i + 2] == 1 && all[i + 3] == 2)
        cut = i; // the first central directory header
    // Keeps only the local headers and data before the central directory.
    Files.write(arc.toPath(), Arrays.copyOf(all, cut));

    MainActivity main = Driver.main(dir);
    Driver.select(main.listViewer, "broken.zip");
    Driver.menu(main, R.id.maincmd_repair);
    // Completes request 16 with RESULT_OK so the repair goes on.
    main.onCommandResult(16, Activity.RESULT_OK, null);
    Driver.command(main, null);
    // The output lands next to the source as "rebuilt." plus the name, and both entries are
    // recovered.
    File rebuilt = new File(dir, "rebuilt.broken.zip");
    assertTrue(rebuilt.isFile());
    java.util.zip.ZipFile z = new java.util.zip.ZipFile(rebuilt);
    assertEquals(2, z.size());
    assertEquals("beta", new String(z.getInputStream(z.getEntry("b.txt")).readAllBytes()));
    z.close();
  }

  @Test
  public void deleteOnDiskAsksThenRemoves() throws Exception {
    File dir = Driver.dir();
    Driver.write(dir, "gone.txt", "x");
    new File(dir, "folder/inner").mkdirs();
    Driver.write(dir, "folder/inner/deep.txt", "y");
    Driver.write(dir, "kept.txt", "z");
    MainActivity main = Driver.main(dir);
    // A file and a non-empty folder with nested content are selected together.
    Driver.select(main.listViewer, "gone.txt", "folder");
    Driver.menu(main, R.id.maincmd_delete);
    main.onDlgClick(2, DialogInterface.BUTTON_POSITIVE);
    Driver.command(main, null);
    assertFalse(new File(dir, "gone.txt").exists());
    assertFalse(new File(dir, "folder").exists());
    // Only kept.txt remains in the list read again after deleting.
    assertEquals(Arrays.asList("..", "kept.txt"), Driver.names(main.listViewer));
  }
}
