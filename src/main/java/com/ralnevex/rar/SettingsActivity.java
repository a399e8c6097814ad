package com.ralnevex.rar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.rartool.superextract.R;

// Settings screen. MainActivity applies the changes when it gets request 21 back.
public class SettingsActivity extends PreferenceActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this, 0);
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
    // Folder settings have defaults known only at run time: show the ones the code uses.
    setFolderDefault("prefs_start_folder", Environment.getExternalStorageDirectory().getAbsolutePath());
    setFolderDefault("prefs_def_extr_folder", getInitExtrFolder());
  }

  private void setFolderDefault(String key, String value)
  {
    SharedPreferences sp = SystemF.getSharedPref();
    if (!sp.contains(key))
      ((EditTextPreference) findPreference(key)).setText(value);
  }

  // Default extraction folder.
  static String getInitExtrFolder()
  {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }
}
