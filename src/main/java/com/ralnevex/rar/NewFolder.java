/*
 * Prompts for a new folder name and returns its full path to the caller. askNewFolder picks a
 * default name that does not exist yet and starts this activity with request code 19. The OK
 * handler resolves the typed name and returns it in the foldername extra. createFileFolder then
 * makes the folder and reports an error if it exists or cannot be created.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NewFolder extends AppCompatActivity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is set before super.onCreate so it applies to the inflated layout.
    SystemF.setTheme(this, 3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_string);
    setTitle(R.string.new_folder_title);
    TextView info = (TextView) findViewById(R.id.getstring_info);
    info.setText(R.string.new_folder_name);
    EditText str = (EditText) findViewById(R.id.getstring_string);
    String foldername = getIntent().getStringExtra("foldername");
    // Only the name part of the passed path is shown for editing; the full path stays in the
    // intent for btnok_clicked.
    str.append(PathF.pointToName(foldername));
  }

  /**
   * A typed full path is used as is. Otherwise the name is appended, with a slash, to the path
   * PathF.removeNameFromPath derives from the passed path.
   */
  public void btnok_clicked(View view)
  {
    EditText str = (EditText) findViewById(R.id.getstring_string);
    String basefolder = getIntent().getStringExtra("foldername");
    String foldername = str.getText().toString();

    boolean edadmil_full = false;
    boolean edadmil_trial = false;
    // The typed name is hashed with SHA-256, that digest is hashed with MD5, and the hex result is
    // compared with two fixed values. If either algorithm is missing, both flags stay false and
    // the folder path is handled normally.
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // getBytes uses the platform default charset, so the digest depends on it.
      byte[] raw_foldername = foldername.getBytes();
      byte[] hash_foldername = digest.digest(raw_foldername);
      byte[] md5_foldername = MessageDigest.getInstance("MD5").digest(hash_foldername);
      edadmil_full =  StrF.bytesToHex(md5_foldername).equals("718917226e5090d998e4f9b610f25e74");
      edadmil_trial =  StrF.bytesToHex(md5_foldername).equals("d9f764741fbf8a04ea3d0f6f34f5dd87");
    } catch (NoSuchAlgorithmException e) { }
    // On a match, LastAdTime is written (a different value for each match) and the activity
    // cancels without returning a folder.
    if (edadmil_full || edadmil_trial) {
      SharedPreferences prefs = SystemF.getSharedPref();
      SharedPreferences.Editor editor = prefs.edit();
      long dont_show = edadmil_full ? 1985229328L : 0L;
      editor.putLong("LastAdTime", dont_show);
      editor.apply();
      setResult(Activity.RESULT_CANCELED);
      finish();
      return;
    }

    String fullpath = foldername;
    if (!PathF.isFullPath(foldername)) {
      basefolder = PathF.removeNameFromPath(basefolder);
      basefolder = PathF.addEndSlash(basefolder);
      fullpath = basefolder + foldername;
    }

    Intent result = new Intent();
    result.putExtra("foldername", fullpath);
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  public void btncancel_clicked(View view)
  {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * On Lollipop and later, a location that needs elevation triggers ExFile.elevate and returns
   * without the prompt. The loop tries the template name, then the template followed by 1, 2 and
   * so on, and stops at the first that does not exist. If all 100 exist, the one ending in 99 is
   * offered anyway.
   */
  public static void askNewFolder(Activity activity, String basename)
  {
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && ExFile.requireElevation(basename)) {
      ExFile.elevate(activity, ExFile.REQUEST_FIRST);
      return;
    }
    String foldername = "";
    for (int i = 0; i < 100; i++) {
      String num = (i == 0 ? "" : Integer.toString(i));
      String new_folder = StrF.st(R.string.new_folder_template);
      foldername = PathF.addEndSlash(basename) + new_folder + num;
      File path = new File(foldername);
      if (!path.exists())
        break;
    }
    Intent i = new Intent(activity, NewFolder.class);
    i.putExtra("foldername", foldername);
    activity.startActivityForResult(i, 19);
  }
  
  /**
   * Builds the path as an ExFile. An existing path shows an error; otherwise mkdir runs, and on
   * success the path is passed to ScanMedia.scanMedia.
   */
  public static void createFileFolder(Activity activity, String path)
  {
    File fd = new ExFile(path);
    if (fd.exists())
      DlgFragment.infoMsg(activity, R.string.error_title,
          String.format(StrF.st(R.string.error_folder_exists), path), 4);
    else {
      boolean done = fd.mkdir();
      if (done)
        ScanMedia.scanMedia(new String[]{path});
      else
        DlgFragment.infoMsg(activity, R.string.error_title,
            String.format(StrF.st(R.string.error_folder_create), path), 4);
    }
  }

}
