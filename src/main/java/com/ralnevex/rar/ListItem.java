/*
 * Holds one directory or archive entry and sorts lists of such entries. SortFiles reads its sort
 * key, direction and archive-first flag from shared preferences once, when constructed. Its
 * compare puts ".." first, then directories before files, then archives before other files if that
 * flag is set, and finally orders by the chosen key.
 */
package com.ralnevex.rar;

import android.content.SharedPreferences;

import java.util.Comparator;

// Dir/arc content item information.
public class ListItem
{
  public static final int FLAGS_ROOT_UPDIR = 1;

  String name;
  boolean dir;
  long size;
  long packedSize;
  long mtime;
  boolean selected;
  int flags;

  boolean encrypted;
  int dictSize;

  public ListItem(){
  }

  public ListItem(ListItem o)
  {
    name=o.name;
    dir=o.dir;
    size=o.size;
    packedSize=o.packedSize;
    mtime=o.mtime;
    selected=o.selected;
    flags=o.flags;
  }

  // This item is dummy (such as "parent folder" entry), so does not refers
  // to any existing file system object.
  public boolean isDummy()
  {
    // The name must be non-null.
    return name.equals("..") || name.equals("/");
  }

  // Sort files comparator.
  public static class SortFiles implements Comparator
  {
    enum SortMode {NAME,TYPE,SIZE,TIME}

    public int compare(Object a, Object b)
    {
      return compare((ListItem)a,(ListItem)b);
    }

    SortMode sortMode=SortMode.NAME;
    int reverse=1;
    boolean arcFirst=true;

    SortFiles()
    {
      SharedPreferences sp=SystemF.getSharedPref();
      // A missing key yields "", which keeps NAME order with reverse 1. Values are matched by
      // prefix and suffix, so "SizeReverse" selects SIZE with reverse -1.
      String sortModeStr=sp.getString("prefs_sort","");
      if (sortModeStr.startsWith("Size"))
        sortMode=SortMode.SIZE;
      if (sortModeStr.startsWith("Type"))
        sortMode=SortMode.TYPE;
      if (sortModeStr.startsWith("Time"))
        sortMode=SortMode.TIME;
      if (sortModeStr.endsWith("Reverse"))
        reverse=-1;
      arcFirst=sp.getBoolean("prefs_arcfirst",true);
    }

    public int compare(ListItem a, ListItem b)
    {
      boolean parentA=a.name.equals("..");
      boolean parentB=b.name.equals("..");
      // The ".." check runs before the directory check, so ".." outranks other directories.
      if (parentA && !parentB || a.dir && !b.dir)
        return -1;
      if (!parentA && parentB || !a.dir && b.dir)
        return 1;

      if (arcFirst && !a.dir && !b.dir)
      {
        boolean arcA=PathF.isArcName(a.name) || a.name.endsWith(".rev");
        boolean arcB=PathF.isArcName(b.name) || b.name.endsWith(".rev");
        if (arcA && !arcB)
          return -1;
        if (!arcA && arcB)
          return 1;
      }
      switch(sortMode)
      {
        case NAME:
          return a.name.compareToIgnoreCase(b.name)*reverse;
        case TYPE:
        {
          int extCmp = PathF.getExt(a.name).compareToIgnoreCase(PathF.getExt(b.name));
          // Equal extensions fall back to ascending name order, which reverse does not flip.
          return extCmp==0 ? a.name.compareToIgnoreCase(b.name) : extCmp*reverse;
        }
        case SIZE:
        {
          // With reverse 1, larger sizes come first: sizes 10 and 5 give -1, so 10 sorts ahead.
          return a.size==b.size ? a.name.compareToIgnoreCase(b.name) : (a.size>b.size ? -reverse : reverse);
        }
        case TIME:
        {
          return a.mtime==b.mtime ? a.name.compareToIgnoreCase(b.name) : (a.mtime>b.mtime ? -reverse : reverse);
        }
      }
      return 0;
    }
  }
}
