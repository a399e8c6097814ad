package com.ralnevex.rar;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.rartool.superextract.R;

import java.io.File;

/**
 * The external memory card. A removable card is preferred; without one the primary external
 * storage is the card.
 */
public class ExternalCard
{
  // Root of a removable card, null when there is none.
  static String removableRoot()
  {
    File home=removableHome();
    if (home==null)
      return null;
    String path=home.getAbsolutePath();
    return path.substring(0,path.indexOf("/Android/data/"));
  }

  // The application's folder on a removable card, null when there is none.
  private static File removableHome()
  {
    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
      return null;
    File[] dirs=App.ctx().getExternalFilesDirs(null);
    // The first entry is on the primary storage, others are on secondary volumes.
    for (int i=1;i<dirs.length;i++)
      if (dirs[i]!=null && dirs[i].getAbsolutePath().indexOf("/Android/data/")>0)
        return dirs[i];
    return null;
  }

  // The card's root folder, or with appHomeFolder the application's own folder on it, which the
  // application can write even when the rest of the card is read-only. May be null.
  public static String getPath(boolean appHomeFolder)
  {
    File home=removableHome();
    if (home==null)
      home=App.ctx().getExternalFilesDir(null);
    if (appHomeFolder)
      return home==null ? null:home.getAbsolutePath();
    String root=removableRoot();
    return root!=null ? root:Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static boolean isEntireCardWritable()
  {
    String root=getPath(false);
    return root==null || SystemF.isPathWritable(root);
  }

  // The path is the application's folder on the card or inside it.
  public static boolean isExtCardHomeFolder(String path)
  {
    String home=getPath(true);
    if (home==null)
      return false;
    path=PathF.removeEndSlash(path);
    return path.equals(home) || path.startsWith(PathF.addEndSlash(home));
  }

  // Shows an error message when the path can't be written.
  public static boolean isPathWritableInfo(Activity a, String path)
  {
    if (SystemF.isPathWritable(path))
      return true;
    DlgFragment.infoMsg(a, R.string.error_title, String.format(StrF.st(R.string.util_path_not_writable), path), 4);
    return false;
  }
}
