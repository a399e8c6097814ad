package com.ralnevex.rar;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rartool.superextract.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SystemF
{
  // Kind 0 info, 1 main (no action bar), 2 dialog, 3 small dialog; the Light variants when the
  // "prefs_theme" preference is "Light". Called before super.onCreate.
  public static void setTheme(Activity a, int kind)
  {
    int[] dark={R.style.AppTheme_Info, R.style.AppTheme_Main, R.style.AppTheme_Dialog, R.style.AppTheme_Small};
    int[] light={R.style.AppTheme_Info_Light, R.style.AppTheme_Main_Light, R.style.AppTheme_Dialog_Light,
      R.style.AppTheme_Small_Light};
    a.setTheme(isLightTheme() ? light[kind]:dark[kind]);
  }

  public static SharedPreferences getSharedPref()
  {
    return PreferenceManager.getDefaultSharedPreferences(App.ctx());
  }

  public static boolean isLightTheme()
  {
    return getSharedPref().getString("prefs_theme", "Dark").equals("Light");
  }

  // A file or folder that can be written. A path which does not exist yet is writable when the
  // nearest existing folder above it is.
  public static boolean isPathWritable(String path)
  {
    File f=new File(path).getAbsoluteFile();
    while (f!=null && !f.exists())
      f=f.getParentFile();
    return f!=null && f.canWrite();
  }

  // A string list is kept as key+"Count" and the items as key+"0", key+"1" ...
  public static void prefStringsSave(SharedPreferences.Editor ed, String key, ArrayList<String> list)
  {
    ed.putInt(key+"Count", list.size());
    for (int i=0;i<list.size();i++)
      ed.putString(key+i, list.get(i));
  }

  public static ArrayList<String> prefStringsRead(SharedPreferences sp, String key)
  {
    int count=sp.getInt(key+"Count", 0);
    ArrayList<String> list=new ArrayList<String>(count);
    for (int i=0;i<count;i++)
    {
      String s=sp.getString(key+i, null);
      if (s!=null)
        list.add(s);
    }
    return list;
  }

  // Puts the value first in the list, removing an earlier copy, and keeps maxCount items at most.
  public static void prefStringsAppend(String key, String value, int maxCount)
  {
    SharedPreferences sp=getSharedPref();
    ArrayList<String> list=prefStringsRead(sp, key);
    list.remove(value);
    list.add(0, value);
    while (list.size()>maxCount)
      list.remove(list.size()-1);
    SharedPreferences.Editor ed=sp.edit();
    prefStringsSave(ed, key, list);
    ed.apply();
  }

  // Heap memory the application can still allocate, in bytes.
  public static long getFreeMem()
  {
    Runtime rt=Runtime.getRuntime();
    return rt.maxMemory()-(rt.totalMemory()-rt.freeMemory());
  }

  public static void copyToClipboard(String text)
  {
    ClipboardManager cm=(ClipboardManager)App.ctx().getSystemService(Context.CLIPBOARD_SERVICE);
    cm.setPrimaryClip(ClipData.newPlainText("text", text));
  }

  // True when the file itself (not a folder above it) is a symbolic link.
  public static boolean isSymlink(File f)
  {
    try
    {
      File parent=f.getAbsoluteFile().getParentFile();
      File file=parent==null ? f.getAbsoluteFile():new File(parent.getCanonicalFile(), f.getName());
      return !file.getCanonicalFile().equals(file.getAbsoluteFile());
    } catch (IOException e)
    {
      return false;
    }
  }
}
