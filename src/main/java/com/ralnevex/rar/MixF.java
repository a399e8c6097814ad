/*
 * Static helpers: a percentage clamped to 100, and an append-only timestamped log file on external
 * storage.
 */
package com.ralnevex.rar;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MixF {

    static public int toPercent(long num, long denum)
    {
        // The result is clamped to 100 when num exceeds denum: (150, 100) gives 100 and (50, 200)
        // gives 25. A zero denum with a positive num also gives 100.
        return (denum<num) ? 100:toPercentUnlim(num, denum);
    }

    static public int toPercentUnlim(long num, long denum)
    {
        // A zero denominator returns 0 instead of dividing.
        return denum==0 ? 0 : (int)(num*100/denum);
    }

    public static void log(String msg)
    {
      String logFile = PathF.addEndSlash(Environment.getExternalStorageDirectory().getAbsolutePath())+"rarlog.txt";
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
      String str = currentDateTimeString+": "+msg+'\r';
      PrintWriter pw=null;
      try
      {
        // FileWriter in append mode keeps earlier entries.
        pw=new PrintWriter(new BufferedWriter(new FileWriter(logFile,true)));
        pw.println(str);
      } catch (IOException e)
      {
        // Write errors are ignored.
      } finally
      {
        if (pw!=null)
          pw.close();
      }
      // A media scan runs after every write, including one that failed.
      ScanMedia.scanMedia(new String[] { logFile });
    }

}
