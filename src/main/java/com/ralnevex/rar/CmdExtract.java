package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.rartool.superextract.R;

// Operations with Extract dialog: ask for options, run extraction or test.
public class CmdExtract
{
  /**
   * arcName is "" for whole archives on disk (names are their full paths), or the open archive
   * (names are inner paths). The options come back with request code 2.
   */
  public static void getExtrOpt(Activity parent,String arcName,String[] names)
  {
    if (names.length==0)
    {
      Toast.makeText(parent,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    // The single archive, or "" when several archives are extracted.
    String singleArc=arcName;
    if (arcName.isEmpty() && names.length==1 && !PathF.pointToName(names[0]).equals("*"))
      singleArc=names[0];
    String curDir=PathF.removeNameFromPath(arcName.isEmpty() ? names[0]:arcName);
    String appendName=singleArc.isEmpty() ? "":PathF.setExt(PathF.pointToName(singleArc),null);

    SharedPreferences sp=SystemF.getSharedPref();
    String mode=sp.getString("prefs_def_extr_mode","Never");
    String defFolder=sp.getString("prefs_def_extr_folder",SettingsActivity.getInitExtrFolder());
    String destPath=curDir;
    if (!mode.equals("Never") && !defFolder.isEmpty())
      destPath=defFolder;
    if (mode.equals("AlwaysArcName") && !appendName.isEmpty())
      destPath=PathF.addEndSlash(destPath)+appendName;

    Intent intent=new Intent(parent,GetExtrOptActivity.class);
    intent.putExtra("destpath",destPath);
    intent.putExtra("arcname",singleArc);
    intent.putExtra("appendname",appendName);
    intent.putExtra("curdir",curDir);
    parent.startActivityForResult(intent,2);
  }

  /**
   * Extracts with the options of GetExtrOptActivity (request code 5), or tests when options are
   * null (request code 6).
   */
  public static void doOptExtract(Activity parent,String arcName,String arcDir,String[] names,Intent options)
  {
    if (names.length==0)
    {
      Toast.makeText(parent,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.arcName=arcName;
    data.arcDir=arcDir;
    data.fileNames=names;
    int op=3,request=6;
    if (options!=null)
    {
      op=2;
      request=5;
      data.destPath=options.getStringExtra("destpath");
      data.overwriteMode=options.getIntExtra("ovrmode",'?');
      data.keepBroken=options.getBooleanExtra("keepbrk",false);
      data.noPath=options.getBooleanExtra("nopath",false);
      data.arcToSubfolders=options.getBooleanExtra("arctosubf",false);
      data.displayExtracted=options.getBooleanExtra("dispextr",true);
    }
    Intent intent=new Intent(parent,BackgroundCommand.class);
    intent.putExtra("cmdoptype",op);
    intent.putExtra("cmddata",data);
    parent.startActivityForResult(intent,request);
  }
}
