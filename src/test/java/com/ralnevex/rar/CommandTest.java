/*
 * Robolectric tests of background commands and the prompts they raise. They cover overwrite
 * choices, passwords with caching, the benchmark, volume pauses and missing volumes, and info with
 * saved checksums. They also cover sending, VIEW and SEND intents from other apps, and adding with
 * a password, advanced options and a saved profile. encryptedRar and block build a small encrypted
 * RAR 4 archive byte by byte, so password handling is checked without an external archiver.
 * Prompts are answered in callbacks that receive each request code and intent.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.rartool.superextract.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request codes expected below: 9 overwrite, 10 password, 11 new volume, 12 next volume, 15
 * extract for viewing, 18 benchmark, 24 extract for sending, 25 file info and 2 extraction
 * options. Prompt callbacks assert the code they expect.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
  /** A RAR 4 archive with one stored entry, AES-128 encrypted with RAR 3's key derivation. */
  static File encryptedRar(File arc, String name, byte[] plain, String password) throws Exception {
    // The salt is fixed, so the archive is the same on every run; the password is hashed as
    // UTF-16LE, two bytes per character.
    byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8}, pw = password.getBytes(StandardCharsets.UTF_16LE);
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    byte[] iv = new byte[16], key = new byte[16];
    // 0x40000 rounds feed one running SHA-1 with the password, the salt and the low three bytes of
    // the round number, least significant first.
    for (int i = 0; i < 0x40000; i++) {
      sha.update(pw);
      sha.update(salt);
      sha.update(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16)});
      // Every 0x4000 rounds, a clone of the running hash is finished while the main one goes on,
      // and its last byte (index 19 of 20) fills one IV byte. Round 0 gives iv[0] and round
      // 0x3C000 gives iv[15], so all 16 are set.
      if (i % 0x4000 == 0)
        iv[i / 0x4000] = ((MessageDigest) sha.clone()).digest()[19];
    }
    // The key comes from the hash after all rounds.
    byte[] d = sha.digest();
    // Bytes are reversed within each group of four: k = 0 to 3 take d[3], d[2], d[1], d[0], and k
    // = 5 takes d[6].
    for (int k = 0; k < 16; k++)
      key[k] = d[(k & ~3) + 3 - (k & 3)];
    Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    // CBC without padding needs whole 16-byte blocks, so the text is zero-filled up; the 41 bytes
    // used below become 48.
    byte[] packed = aes.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16));
    // The checksum covers the plain text only, not the zero fill.
    CRC32 crc = new CRC32();
    crc.update(plain);
    // 25 bytes of fixed fields (4+4+1+4+4+1+1+2+4) come before the name, and the 8-byte salt
    // follows it. The length counts characters, which equals the byte count only for a
    // one-byte-per-character name such as "secret.txt".
    ByteBuffer f = ByteBuffer.allocate(25 + name.length() + 8).order(ByteOrder.LITTLE_ENDIAN);
    f.putInt(packed.length).putInt(plain.length).put((byte) 3).putInt((int) crc.getValue())
        .putInt(40 << 25 | 1 << 21 | 1 << 16).put((byte) 29).put((byte) 0x30)
        .putShort((short) name.length()).putInt(0100644).put(name.getBytes()).put(salt);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Written as is, before the blocks that carry checksums.
    out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
    // Then come the main header, the file header with the fields above, the encrypted data
    // directly after it, and an end block.
    block(out, 0x73, 0, new byte[6]);
    block(out, 0x74, 0x8000 | 0x04 | 0x400, f.array());
    out.write(packed);
    block(out, 0x7b, 0x4000, new byte[0]);
    Files.write(arc.toPath(), out.toByteArray());
    return arc;
  }

  /**
   * Writes one block: a 7-byte header of checksum, type, flags and total size, followed by rest.
   */
  private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
    ByteBuffer h = ByteBuffer.allocate(7 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
    // The checksum field is written as 0 and filled in once the whole block is known.
    h.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
    CRC32 c = new CRC32();
    // CRC32 runs over every byte after the checksum field; putShort at index 0 keeps its low 16
    // bits and leaves the buffer position unchanged.
    c.update(h.array(), 2, h.capacity() - 2);
    h.putShort(0, (short) c.getValue());
    out.write(h.array(), 0, h.capacity());
  }

  static Intent extractTo(File dest) {
    // Passes the overwrite mode as the character '?', under which existing files are prompted for,
    // as the overwrite test shows.
    return new Intent().putExtra("destpath", dest.getAbsolutePath()).putExtra("ovrmode", (int) '?');
  }

  static int resultOf(Activity a) {
    // Returns the result code the activity set with setResult, read from its shadow.
    return shadowOf(a).getResultCode();
  }

  /** The activity started last (by startActivity), emptying the records of started activities. */
  static Intent lastStarted(Activity a) {
    // Idling first lets posted work start its activities before the records are read.
    Driver.idle();
    Intent last = shadowOf(a).getNextStartedActivity();
    // Both records are drained, so a later call sees only starts made after this one.
    while (shadowOf(a).getNextStartedActivity() != null)
      ;
    while (shadowOf(a).getNextStartedActivityForResult() != null)
      ;
    return last;
  }

  @Test
  public void overwritePromptAnswersReplaceSkipRenameAllAndCancel() throws Exception {
    File dir = Driver.dir(), out = new File(dir, "out");
    File arc = ArchiveTest.zip(new File(dir, "a.zip"), "a.txt", "new a", "b.txt", "new b", "c.txt", "new c",
        "d.txt", "new d", "e.txt", "new e");
    // Every entry meets an existing "old" file in out, so each one can be prompted for.
    for (String n : new String[] {"a", "b", "c", "d", "e"})
      Driver.write(out, n + ".txt", "old");
    MainActivity main = Driver.main(dir);
    List<String> asked = new ArrayList<>();
    CmdExtract.doOptExtract(main, "", "", new String[] {arc.getAbsolutePath()}, extractTo(out));
    BackgroundCommand bck = Driver.command(main, p -> {
      // 9 is the overwrite prompt.
      assertEquals(9, p.requestCode);
      String fname = p.intent.getStringExtra("fname");
      asked.add(new File(fname).getName());
      return Driver.prompt(p, AskReplace.class, s -> {
        // Answers by count: a.txt is replaced, b.txt skipped, c.txt renamed to c2.txt, and d.txt
        // gets Replace all, which also covers e.txt.
        switch (asked.size()) {
          case 1: s.btnreplace_clicked(null); break;
          case 2: s.btnskip_clicked(null); break;
          case 3:
            ((EditText) s.findViewById(R.id.askreplace_filename2)).setText(new File(out, "c2.txt").getPath());
            s.btnrename_clicked(null);
            break;
          default: s.btnreplaceall_clicked(null);
        }
      });
    });
    assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt", "d.txt"), asked); // no prompt for e.txt
    assertEquals(Activity.RESULT_OK, resultOf(bck));
    assertEquals("new a", Driver.read(new File(out, "a.txt")));
    // The skipped and the renamed targets keep their old text, while the renamed entry lands in
    // c2.txt.
    assertEquals("old", Driver.read(new File(out, "b.txt")));
    assertEquals("old", Driver.read(new File(out, "c.txt")));
    assertEquals("new c", Driver.read(new File(out, "c2.txt")));
    assertEquals("new d", Driver.read(new File(out, "d.txt")));
    assertEquals("new e", Driver.read(new File(out, "e.txt")));

    // Cancel at the first prompt: the command stops and reports being cancelled.
    Driver.write(out, "b.txt", "old");
    // a.txt exists again, so the first entry prompts; cancelling there stops before b.txt is
    // written.
    CmdExtract.doOptExtract(main, "", "", new String[] {arc.getAbsolutePath()}, extractTo(out));
    bck = Driver.command(main, p -> Driver.prompt(p, AskReplace.class, s -> s.btncancel_clicked(null)));
    assertEquals(Activity.RESULT_CANCELED, resultOf(bck));
    // b.txt would hold "new b" had extraction gone on.
    assertEquals("old", Driver.read(new File(out, "b.txt")));
  }

  @Test
  public void passwordIsAskedWrongOneFailsRightOneExtractsAndIsCached() throws Exception {
    File dir = Driver.dir(), out = new File(dir, "out");
    byte[] plain = "secret text that is longer than one block".getBytes();
    File arc = encryptedRar(new File(dir, "locked.rar"), "secret.txt", plain, "right");
    // Has the same content and password as locked.rar, but the callback answers "wrong" for it.
    File other = encryptedRar(new File(dir, "other.rar"), "secret.txt", plain, "right");
    // The archive is sound: junrar extracts it with the right password.
    try (com.github.junrar.Archive a = new com.github.junrar.Archive(arc, "right")) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      a.extractFile(a.getFileHeaders().get(0), os);
      assertArrayEquals(plain, os.toByteArray());
    }
    // Empties the password cache so a password cached by earlier work cannot skip the first
    // prompt.
    PasswordCache.getInstance().reset();
    MainActivity main = Driver.main(dir);
    // A one-element array lets the lambda count prompts.
    int[] asked = {0};
    Driver.Answer answer = p -> {
      // 10 is the password prompt.
      assertEquals(10, p.requestCode);
      asked[0]++;
      String psw = p.intent.getStringExtra("fname").endsWith("other.rar") ? "wrong" : "right";
      return Driver.prompt(p, GetPassword.class, s -> {
        ((EditText) s.findViewById(R.id.getpsw_password)).setText(psw);
        s.btnok_clicked(null);
      });
    };
    // With the wrong password, the user is asked once and the result is cancelled. An error is
    // counted, the last message names the entry, and nothing is left in bad.
    CmdExtract.doOptExtract(main, "", "", new String[] {other.getAbsolutePath()}, extractTo(new File(dir, "bad")));
    BackgroundCommand bck = Driver.command(main, answer);
    assertEquals(1, asked[0]);
    assertEquals(Activity.RESULT_CANCELED, resultOf(bck));
    assertTrue(bck.fragment.errCount > 0);
    assertTrue(bck.fragment.msgList.get(bck.fragment.msgList.size() - 1).contains("secret.txt"));
    assertFalse(new File(dir, "bad/secret.txt").exists());

    CmdExtract.doOptExtract(main, "", "", new String[] {arc.getAbsolutePath()}, extractTo(out));
    bck = Driver.command(main, answer);
    // The right archive asks again, since its password was not cached yet, and extracts correctly.
    assertEquals(2, asked[0]);
    assertEquals(Activity.RESULT_OK, resultOf(bck));
    assertArrayEquals(plain, Files.readAllBytes(new File(out, "secret.txt").toPath()));

    // Within the cached password's life the same archive is not asked for again.
    CmdExtract.doOptExtract(main, "", "", new String[] {arc.getAbsolutePath()}, extractTo(new File(dir, "again")));
    Driver.command(main, answer);
    // The count is still 2, yet the file is extracted.
    assertEquals(2, asked[0]);
    assertArrayEquals(plain, Files.readAllBytes(new File(dir, "again/secret.txt").toPath()));
  }

  @Test
  public void benchmarkShowsSpeedAndTimeAndCancelStopsIt() throws Exception {
    MainActivity main = Driver.main(Driver.dir());
    Driver.menu(main, R.id.maincmd_benchmark);
    // 18 starts the benchmark; Robolectric only records started activities, so the screen is built
    // from that intent.
    ShadowActivity.IntentForResult started = Driver.next(main);
    assertEquals(18, started.requestCode);
    BackgroundCommand bck = Robolectric.buildActivity(BackgroundCommand.class, started.intent).setup().get();
    // Waits until the background work reports done.
    Driver.await(() -> bck.cmdDone);
    assertFalse(bck.isFinishing()); // the result stays shown
    assertFalse(Driver.text(bck, R.id.bckcmd_curspeed).isEmpty());
    assertFalse(Driver.text(bck, R.id.bckcmd_resspeed).isEmpty());
    // Elapsed time shows as hh:mm:ss, under ten minutes and above zero.
    assertTrue(Driver.text(bck, R.id.bckcmd_elapsedtime).matches("00:0\\d:\\d\\d"));
    assertNotEquals("00:00:00", Driver.text(bck, R.id.bckcmd_elapsedtime));
    // Closing a finished benchmark counts as OK.
    bck.btncancel_clicked(null);
    assertEquals(Activity.RESULT_OK, resultOf(bck));

    Driver.menu(main, R.id.maincmd_benchmark);
    BackgroundCommand run = Robolectric.buildActivity(BackgroundCommand.class, Driver.next(main).intent).setup().get();
    // Waits for the first speed reading, so the run is under way when cancelled.
    Driver.await(() -> !Driver.text(run, R.id.bckcmd_curspeed).isEmpty());
    run.btncancel_clicked(null);
    Driver.await(run::isFinishing);
    // Cancelling during the run gives RESULT_CANCELED, the engine's cancel code and no result
    // speed.
    assertEquals(Activity.RESULT_CANCELED, resultOf(run));
    assertTrue(run.fragment.rarx == EngineStub.CANCEL);
    assertTrue(Driver.text(run, R.id.bckcmd_resspeed).isEmpty());
  }

  @Test
  public void volumesAreAskedBeforeEachNewOneAndAMissingOneIsAskedFor() throws Exception {
    File dir = Driver.dir(), src = new File(dir, "src"), moved = new File(dir, "moved");
    // 3000 bytes from a fixed seed are the same on every run and hardly shrink when packed.
    byte[] data = new byte[3000];
    new Random(3).nextBytes(data);
    src.mkdirs();
    moved.mkdirs();
    Files.write(new File(src, "big.bin").toPath(), data);
    MainActivity main = Driver.main(src);
    Driver.select(main.listViewer, "big.bin");
    // Creates 1000-byte volumes with a pause before each new one; the asserts expect four parts.
    Intent opt = new Intent().putExtra("arcname", new File(dir, "vol.rar").getPath()).putExtra("arcfmt", 0)
        .putExtra("volsize", 1000L).putExtra("volpause", true);
    CmdAdd.doOptAdd(main, main.listViewer, opt);
    List<String> asked = new ArrayList<>();
    Driver.command(main, p -> {
      // 11 asks before each new volume; part1 is never asked for.
      assertEquals(11, p.requestCode);
      asked.add(new File(p.intent.getStringExtra("arcname")).getName());
      return Driver.prompt(p, AskCreateVolume.class, s -> s.btncreate_clicked(null));
    });
    assertEquals(Arrays.asList("vol.part2.rar", "vol.part3.rar", "vol.part4.rar"), asked);
    assertTrue(new File(dir, "vol.part4.rar").isFile());
    assertFalse(new File(dir, "vol.part5.rar").exists());

    File part2 = new File(moved, "vol.part2.rar");
    // Moving part2 away makes extraction reach the end of part1 and ask for it.
    assertTrue(new File(dir, "vol.part2.rar").renameTo(part2));
    String first = new File(dir, "vol.part1.rar").getPath();
    CmdExtract.doOptExtract(main, "", "", new String[] {first}, extractTo(new File(dir, "x")));
    BackgroundCommand bck = Driver.command(main, p -> {
      // 12 asks for the next volume; cancelling ends the command with RESULT_CANCELED.
      assertEquals(12, p.requestCode);
      return Driver.prompt(p, AskNextVolume.class, s -> s.btncancel_clicked(null));
    });
    assertEquals(Activity.RESULT_CANCELED, resultOf(bck));

    File out = new File(dir, "out");
    CmdExtract.doOptExtract(main, "", "", new String[] {first}, extractTo(out));
    Driver.command(main, p -> {
      // The prompt names the missing part by its original path; giving the moved path lets
      // extraction go on and rebuild the file byte for byte.
      assertTrue(p.intent.getStringExtra("arcname").endsWith("vol.part2.rar"));
      return Driver.prompt(p, AskNextVolume.class, s -> {
        ((EditText) s.findViewById(R.id.asknextvol_name)).setText(part2.getPath());
        s.btnok_clicked(null);
      });
    });
    assertArrayEquals(data, Files.readAllBytes(new File(out, "big.bin").toPath()));
  }

  @Test
  public void infoShowsArchiveAndFilesWithSavedChecksums() throws Exception {
    File dir = Driver.dir();
    // Two files of 2 and 3 bytes, so the info shows 2 files and 5 bytes unpacked.
    File arc = ArchiveTest.zip(new File(dir, "a.zip"), "x.txt", "xx", "y/z.txt", "zzz");
    Driver.write(dir, "one.txt", "first");
    MainActivity main = Driver.main(dir);
    main.listViewer.openArchive(arc.getAbsolutePath(), "");
    Driver.command(main, null);
    Driver.menu(main, R.id.maincmd_info);
    // Archive info is started with startActivity, so it is built from the last started intent.
    InfoArchive info = Robolectric.buildActivity(InfoArchive.class, lastStarted(main)).setup().get();
    assertEquals("ZIP", Driver.text(info, R.id.infoarc_format));
    assertEquals("2", Driver.text(info, R.id.infoarc_files));
    assertEquals("5", Driver.text(info, R.id.infoarc_unpsize));

    main.listViewer.readFiles(); // back to the folder
    Driver.select(main.listViewer, "one.txt", "a.zip");
    Driver.menu(main, R.id.maincmd_info);
    ShadowActivity.IntentForResult started = Driver.next(main);
    // 25 opens file info for the two selected entries, archive and plain file alike.
    assertEquals(25, started.requestCode);
    InfoFiles files = Robolectric.buildActivity(InfoFiles.class, started.intent).setup().get();
    Driver.await(() -> !Driver.text(files, R.id.info_file_count).isEmpty());
    assertEquals("2", Driver.text(files, R.id.info_file_count));
    // Only digits are compared, so grouping characters in the shown size do not matter; the total
    // is the archive length plus the 5 bytes of one.txt.
    assertEquals(Long.toString(arc.length() + 5), Driver.text(files, R.id.info_total_size).replaceAll("\\D", ""));
    // A second algorithm chosen while the first runs replaces it and the screen stays open.
    files.findViewById(R.id.info_md5).performClick();
    // CRC32 is chosen while MD5 runs; save is enabled once it is done.
    files.findViewById(R.id.info_crc32).performClick();
    Driver.await(() -> files.findViewById(R.id.info_save).isEnabled());
    assertFalse(files.isFinishing());
    files.findViewById(R.id.info_save).performClick();
    // Save asks for a folder through Browse; OK keeps the proposed one, and its result is handed
    // back to the info screen.
    ShadowActivity.IntentForResult save = Driver.next(files);
    Browse browse = Robolectric.buildActivity(Browse.class, save.intent).setup().get();
    browse.btnok_clicked(null);
    Driver.deliver(files, save, browse);
    File list = new File(dir, "checksum_crc32.txt");
    CRC32 crc = new CRC32();
    crc.update("first".getBytes());
    // Each line holds the CRC as eight zero-padded lower-case hex digits, two spaces and the name.
    assertTrue(Driver.read(list).contains(String.format("%08x  one.txt\n", crc.getValue())));
    files.btnclose_clicked(null);
    Driver.deliver(main, started, files);
    // Closing returns the saved list's path in "fname".
    assertEquals(list.getPath(), shadowOf(files).getResultIntent().getStringExtra("fname"));
  }

  @Test
  public void sendStartsChooserWithFilesOnDiskOrExtracted() throws Exception {
    File dir = Driver.dir();
    Driver.write(dir, "a.txt", "aaa");
    Driver.write(dir, "b.txt", "bbb");
    File arc = ArchiveTest.zip(new File(dir, "c.zip"), "in.txt", "inner");
    MainActivity main = Driver.main(dir);
    Driver.select(main.listViewer, "a.txt", "b.txt");
    Driver.menu(main, R.id.maincmd_send);
    Intent chooser = lastStarted(main);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    // Two files on disk go out in one ACTION_SEND_MULTIPLE inside a chooser, one stream each.
    assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

    main.listViewer.openArchive(arc.getAbsolutePath(), "");
    Driver.command(main, null);
    Driver.select(main.listViewer, "in.txt");
    Driver.menu(main, R.id.maincmd_send);
    // An entry inside an archive is first extracted under request 24.
    assertEquals(24, shadowOf(main).peekNextStartedActivityForResult().requestCode);
    Driver.command(main, null);
    send = lastStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
    // One file goes out with plain ACTION_SEND, its stream pointing at the extracted copy.
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("inner", Driver.read(new File(uri.getPath())));
  }

  static MainActivity startWith(File folder, Intent intent) {
    // Sets the start folder before MainActivity is built; commit writes it synchronously so the
    // new activity reads it.
    PreferenceManager.getDefaultSharedPreferences(App.ctx()).edit()
        .putString("prefs_start_folder", folder.getAbsolutePath()).commit();
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    Driver.idle();
    return main;
  }

  @Test
  public void externalViewAndSendOpenOrExtractAndFilesAreViewed() throws Exception {
    File dir = Driver.dir();
    File arc = ArchiveTest.zip(new File(dir, "a.zip"), "in.txt", "inner");
    Driver.write(dir, "note.txt", "plain");
    // The start folder is a new empty one, so the archive listed comes from the VIEW intent alone.
    MainActivity main = startWith(Driver.dir(), new Intent(Intent.ACTION_VIEW, Uri.fromFile(arc)));
    Driver.command(main, null);
    assertTrue(main.listViewer.arcMode);
    assertEquals(Arrays.asList("..", "in.txt"), Driver.names(main.listViewer));

    // A click on an entry extracts it (request 15), then views it.
    ListView list = main.listViewer.listView;
    // Position 1 is the first entry after ".."; clicking it starts extraction under request 15,
    // then a VIEW intent on the extracted file.
    list.performItemClick(null, 1, 0);
    assertEquals(15, shadowOf(main).peekNextStartedActivityForResult().requestCode);
    Driver.command(main, null);
    Intent view = lastStarted(main);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("inner", Driver.read(new File(view.getData().getPath())));

    // A file which is no archive is viewed at once.
    main.listViewer.readFiles();
    // Back on disk, a file that is not an archive gets its VIEW intent at once, pointing at the
    // file itself.
    list.performItemClick(null, Driver.names(main.listViewer).indexOf("note.txt"), 0);
    view = lastStarted(main);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(new File(dir, "note.txt").getAbsolutePath(), view.getData().getPath());

    // One archive sent from another app goes to the extraction options; the app closes when done.
    MainActivity sent = startWith(Driver.dir(), new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(arc)));
    File out = new File(dir, "out");
    // 2 opens the extraction options.
    assertEquals(2, shadowOf(sent).peekNextStartedActivityForResult().requestCode);
    Driver.runScreen(sent, GetExtrOptActivity.class, s -> {
      ((EditText) s.findViewById(R.id.getextr_destpath)).setText(out.getAbsolutePath());
      s.btnok_clicked(null);
    });
    Driver.command(sent, null);
    assertEquals("inner", Driver.read(new File(out, "in.txt")));
    // The activity finishes itself once the sent archive is extracted.
    assertTrue(sent.isFinishing());
  }

  @Test
  public void addWithPasswordAndAdvancedOptionsAndContextAddWithZipProfile() throws Exception {
    File dir = Driver.dir();
    Driver.write(dir, "one.txt", "first");
    MainActivity main = Driver.main(dir);
    Driver.select(main.listViewer, "one.txt");
    Driver.menu(main, R.id.maincmd_add);
    GetArcNameActivity add = Driver.runScreen(main, GetArcNameActivity.class, s -> {
      s.btnpassword_clicked(null);
      // The password screen was started for a result from the add screen, so its answer is
      // delivered back by hand.
      ShadowActivity.IntentForResult p = Driver.next(s);
      GetPassword psw = Driver.prompt(p, GetPassword.class, g -> {
        ((EditText) g.findViewById(R.id.getpsw_password)).setText("pw1");
        ((EditText) g.findViewById(R.id.getpsw_confirm)).setText("pw1");
        g.btnok_clicked(null);
      });
      Driver.deliver(s, p, psw);
      s.btnadvanced_clicked(null);
      ((Spinner) s.findViewById(R.id.getarc_compressionspinner)).setSelection(0);
      ((EditText) s.findViewById(R.id.getarc_recrecnum)).setText("3");
      ((EditText) s.findViewById(R.id.getarc_recvolnum)).setText("2");
      // The advanced choices (compression index 0, recovery record 3 and 2 recovery volumes) come
      // back in the result extras checked below.
      s.btnok_clicked(null);
    });
    Intent res = shadowOf(add).getResultIntent();
    assertArrayEquals("pw1".toCharArray(), res.getCharArrayExtra("respsw"));
    assertEquals("Y", res.getStringExtra("resstr"));
    assertEquals(0, res.getIntExtra("compmethod", -1));
    assertEquals(3, res.getIntExtra("rrsize", -1));
    assertEquals(2, res.getIntExtra("recvolnum", -1));
    Driver.command(main, null);
    // The archive takes the selected file's name, giving one.rar.
    assertTrue(new File(dir, "one.rar").isFile());

    // Save ZIP as the default profile, then add from the context menu of an entry.
    Driver.select(main.listViewer, "one.txt");
    Driver.menu(main, R.id.maincmd_add);
    Driver.runScreen(main, GetArcNameActivity.class, s -> {
      ((RadioGroup) s.findViewById(R.id.getarc_format)).check(R.id.getarc_fmt_zip);
      // Saving the profile stores ZIP even though the dialog is then cancelled.
      s.btnsave_clicked(null);
      s.btncancel_clicked(null);
    });
    // The selection is cleared before the long click on one.txt.
    main.listViewer.selectAll(false);
    main.listViewer.processLongClick(main.listViewer.listView, Driver.names(main.listViewer).indexOf("one.txt"));
    android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    // Add from the context menu runs with no dialog and uses the saved ZIP profile, so one.zip
    // holds one.txt.
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_mainctx_add));
    Driver.command(main, null);
    try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(new File(dir, "one.zip"))) {
      assertEquals("first", new String(z.getInputStream(z.getEntry("one.txt")).readAllBytes()));
    }
  }
}
