package com.ralnevex.rar;

import java.io.Serializable;
import java.util.ArrayList;

// Calls of the native archive library "ralnevex_rar", which MainActivity loads.
public class RarJni
{
  // Command parameters. The library reads them and sets resultArcName.
  public static class LibCmdData implements Serializable
  {
    public String arcName="";
    public String[] fileNames;
    public String destPath="";
    public String arcDir="";
    public boolean separateArc;
    public int arcFormat;
    public boolean rar4;
    public char[] password;
    public boolean encryptHeaders;
    public boolean deleteFiles;
    public boolean solid;
    public int compMethod=3;
    public int dictSize;
    public int recoverySize;
    public long volSize;
    public boolean volPause;
    public int recVolNumber;
    public boolean testArchived;
    public boolean blake2;
    public boolean showTime;
    public boolean genArcName;
    public String generateMask="";
    public int overwriteMode='?'; // 'Y' overwrite all, 'N' skip all, '?' ask.
    public boolean keepBroken;
    public boolean noPath;
    public boolean arcToSubfolders;
    public boolean displayExtracted=true;
    public String resultArcName; // Set by the library: the archive actually written.
  }

  public static native int libGetBuildYear();

  // op: 1 add, 2 extract, 3 test, 4 delete, 5 list, 6 repair, 7 benchmark.
  public static native int libRunCommand(int op, LibCmdData data, BackgroundAPI api,
    ArrayList<ListItem> listResult, InfoArchive.ArcInfo arcInfo);
}
