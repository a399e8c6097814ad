/*
 * Keeps the favorite paths in a static list loaded from one preference key. getFavPaths loads it
 * on first use, and add appends through SystemF with a limit of 100 entries, then reloads it.
 * remove saves a filtered copy and makes that the cached list. getFavNames derives HTML-escaped
 * display names from the same paths.
 */
package com.ralnevex.rar;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

// Favorite folders and archives of the navigation drawer, kept in preferences.
public class FavoritesAdd
{
  private static final String FAV_PREF="Favorites";
  private static final int FAV_MAX=100;
  private static ArrayList<String> favList;

  public static void initFavList()
  {
    favList=SystemF.prefStringsRead(SystemF.getSharedPref(),FAV_PREF);
  }

  public static ArrayList<String> getFavPaths()
  {
    if (favList==null)
      initFavList();
    return favList;
  }

  // Names shown in the drawer, which displays them as HTML.
  public static ArrayList<String> getFavNames()
  {
    ArrayList<String> names=new ArrayList<String>();
    for (String path : getFavPaths())
    {
      String name=PathF.pointToName(path);
      // When pointToName gives an empty name, the whole path is shown instead.
      names.add(TextUtils.htmlEncode(name.isEmpty() ? path:name));
    }
    return names;
  }

  public static void add(String path)
  {
    SystemF.prefStringsAppend(FAV_PREF,path,FAV_MAX);
    initFavList();
  }

  public static void remove(ArrayList<String> paths)
  {
    ArrayList<String> list=new ArrayList<String>(getFavPaths());
    list.removeAll(paths);
    SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
    SystemF.prefStringsSave(ed,FAV_PREF,list);
    ed.apply();
    favList=list;
  }
}
