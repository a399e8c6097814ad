package com.ralnevex.rar;

import java.util.Locale;

/**
 * Path string helpers. Paths use '/' and a folder is named without a trailing slash, except the
 * root "/".
 */
public class PathF
{
  // Archive extensions recognized by isArcName, in lower case.
  private static final String[] ARC_EXT={"rar","zip","7z","tar","gz","tgz","bz2","xz","cab","arj",
    "lzh","iso","jar"};

  // "" stays "", "/a" gives "/a/", "/a/" is unchanged.
  public static String addEndSlash(String path)
  {
    if (path.isEmpty() || path.endsWith("/"))
      return path;
    return path+"/";
  }

  // "/a/" gives "/a", "/" stays "/".
  public static String removeEndSlash(String path)
  {
    while (path.length()>1 && path.endsWith("/"))
      path=path.substring(0,path.length()-1);
    return path;
  }

  // "/a/b.txt" gives "/a", "/b" gives "/", "d/a.txt" gives "d", "a.txt" gives "".
  public static String removeNameFromPath(String path)
  {
    int pos=path.lastIndexOf('/');
    if (pos<0)
      return "";
    return pos==0 ? "/":path.substring(0,pos);
  }

  // The part after the last '/', the whole string when there is none.
  public static String pointToName(String path)
  {
    return path.substring(path.lastIndexOf('/')+1);
  }

  public static boolean isFullPath(String path)
  {
    return path.startsWith("/");
  }

  // Known archive extensions and volume extensions like "r00" or "001".
  public static boolean isArcName(String name)
  {
    String ext=getExt(name).toLowerCase(Locale.US);
    for (String arcExt : ARC_EXT)
      if (ext.equals(arcExt))
        return true;
    return ext.matches("r[0-9][0-9]|[0-9][0-9][0-9]");
  }

  // Extension without the dot, "" if none. A dot starting the name ("/a/.profile") is not one.
  public static String getExt(String name)
  {
    int pos=extPos(name);
    return pos<0 ? "":name.substring(pos+1);
  }

  // Replaces the extension of the name, or drops it with its dot when ext is null.
  public static String setExt(String name, String ext)
  {
    int pos=extPos(name);
    if (pos>=0)
      name=name.substring(0,pos);
    return ext==null ? name:name+"."+ext;
  }

  // Position of the extension dot in the name part, -1 if none.
  private static int extPos(String name)
  {
    int namePos=name.lastIndexOf('/')+1;
    int pos=name.lastIndexOf('.');
    return pos>namePos ? pos:-1;
  }
}
