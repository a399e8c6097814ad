/*
 * Shows a toast hint a limited number of times per key, counting each display in shared
 * preferences, where an unseen key counts as 0.
 */
package com.ralnevex.rar;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class Hints
{
  static public String HINT_LONG_PRESS_TO_CLOSE="hint_long_press_to_close";
  static public String HINT_LONG_PRESS_TO_SELECT="hint_long_press_to_select";

  public static int getHintCount(String key)
  {
    SharedPreferences sp=SystemF.getSharedPref();
    return sp.getInt(key, 0);
  }


  public static void showHint(int hintID, String key, int maxCount)
  {
    int count=getHintCount(key);
    // For example, with maxCount 2 the hint shows at counts 0 and 1, and from count 2 on it stays
    // hidden.
    if (count<maxCount)
    {
      Context ctx=App.ctx();
      Toast.makeText(ctx, hintID, Toast.LENGTH_LONG).show();
      SharedPreferences sp=SystemF.getSharedPref();
      SharedPreferences.Editor ed=sp.edit();
      ed.putInt(key, count+1);
      ed.apply();
    }
  }
}
