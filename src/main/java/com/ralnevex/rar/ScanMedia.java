package com.ralnevex.rar;

import android.media.MediaScannerConnection;

public class ScanMedia
{
  // Lets the media store know about new or changed files, so other apps and USB browsing see them.
  public static void scanMedia(String[] paths)
  {
    MediaScannerConnection.scanFile(App.ctx(), paths, null, null);
  }
}
