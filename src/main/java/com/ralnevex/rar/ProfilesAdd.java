/*
 * Loads and saves the default archiving options under prefixed keys in the app's shared
 * preferences, one key per option.
 */
package com.ralnevex.rar;

import android.content.SharedPreferences;

// The default archiving profile, kept in preferences.
public class ProfilesAdd
{
  /**
   * The prefix keeps these keys apart from the app's other preferences.
   */
  private static final String KEY="defprofile_";

  /**
   * A key that was never saved yields the default given here, e.g. compression method 3, the same
   * default as LibCmdData.
   */
  static void loadDefaultProfile(GetArcNameActivity.ArchivingOptions opt)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    opt.arcFormat=sp.getInt(KEY+"arcfmt",0);
    opt.rar4=sp.getBoolean(KEY+"rar4",false);
    opt.delFiles=sp.getBoolean(KEY+"delfiles",false);
    opt.solid=sp.getBoolean(KEY+"solid",false);
    opt.compMethod=sp.getInt(KEY+"compmethod",3);
    // 0 means the default size for the free memory.
    opt.dictSize=sp.getInt(KEY+"dictsize",0);
    opt.recoverySize=sp.getInt(KEY+"rrsize",0);
    opt.volSize=sp.getLong(KEY+"volsize",0);
    opt.volPause=sp.getBoolean(KEY+"volpause",false);
    opt.recVolNum=sp.getInt(KEY+"recvolnum",0);
    opt.testArchived=sp.getBoolean(KEY+"testarchived",false);
    opt.blake2=sp.getBoolean(KEY+"blake2",false);
    opt.showTime=sp.getBoolean(KEY+"showtime",false);
    opt.genArcName=sp.getBoolean(KEY+"genaname",false);
    opt.arcNameMask=sp.getString(KEY+"anamemask",GetArcNameActivity.DEFAULT_NAME_MASK);
  }

  /**
   * Every key and type here must match loadDefaultProfile; a renamed key makes the stored value
   * unreachable and load returns the default instead.
   */
  static void saveDefaultProfile(GetArcNameActivity.ArchivingOptions opt)
  {
    SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
    ed.putInt(KEY+"arcfmt",opt.arcFormat);
    ed.putBoolean(KEY+"rar4",opt.rar4);
    ed.putBoolean(KEY+"delfiles",opt.delFiles);
    ed.putBoolean(KEY+"solid",opt.solid);
    ed.putInt(KEY+"compmethod",opt.compMethod);
    ed.putInt(KEY+"dictsize",opt.dictSize);
    ed.putInt(KEY+"rrsize",opt.recoverySize);
    ed.putLong(KEY+"volsize",opt.volSize);
    ed.putBoolean(KEY+"volpause",opt.volPause);
    ed.putInt(KEY+"recvolnum",opt.recVolNum);
    ed.putBoolean(KEY+"testarchived",opt.testArchived);
    ed.putBoolean(KEY+"blake2",opt.blake2);
    ed.putBoolean(KEY+"showtime",opt.showTime);
    ed.putBoolean(KEY+"genaname",opt.genArcName);
    ed.putString(KEY+"anamemask",opt.arcNameMask);
    // apply updates the in-memory preferences at once and writes them to disk in the background,
    // so a load right after a save already sees the new values.
    ed.apply();
  }
}
