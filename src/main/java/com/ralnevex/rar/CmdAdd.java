/*
 * Starts archive creation in three steps. getArcName opens the archive-name screen for the
 * selected names with request code 1. doOptAdd turns an intent carrying the chosen options into a
 * RarJni.LibCmdData and launches BackgroundCommand with operation type 1 and request code 4.
 * doContextAdd builds the same data from the default profile without showing any dialog, then
 * launches the same command.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.rartool.superextract.R;

// Operations with Add dialog: start creating archive, execute actual command.
public class CmdAdd
{
  public static void getArcName(Activity parent,String[] selnames,String destpath)
  {
    // With nothing selected only a short toast is shown and no screen is opened.
    if (selnames.length==0)
      Toast.makeText(parent,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
    else
    {
      Intent intent=new Intent(parent,GetArcNameActivity.class);
      intent.putExtra("selnames",selnames);
      intent.putExtra("destpath",destpath);
      parent.startActivityForResult(intent,1);
    }
  }

  public static void doOptAdd(Activity parent,FileListViewer Viewer,Intent intent)
  {
    RarJni.LibCmdData data=new RarJni.LibCmdData();

    data.separateArc=intent.getBooleanExtra("separc",false);
    // The argument passed to getSelected is the inverse of the separate-archive flag.
    data.fileNames=Viewer.getSelected(!data.separateArc);
    data.arcName=intent.getStringExtra("arcname");
    data.arcFormat=intent.getIntExtra("arcfmt",0);
    data.rar4=intent.getBooleanExtra("rar4",false);
    // A name without an extension gets one from the format: "backup" becomes "backup.rar" for
    // format 0 and "backup.zip" for any other format.
    if (PathF.getExt(data.arcName).isEmpty())
      data.arcName+=data.arcFormat==0 ? ".rar":".zip";
    // A relative name is placed in the viewer's current directory, joined after PathF.addEndSlash.
    if (!PathF.isFullPath(data.arcName))
      data.arcName=PathF.addEndSlash(Viewer.getDir())+data.arcName;
    data.password=intent.getCharArrayExtra("respsw");
    String StrOpt=intent.getStringExtra("resstr");
    // Header encryption is decided only when both a password and an option string are present; an
    // "H" anywhere in the string turns it on.
    if (data.password!=null && StrOpt!=null)
      data.encryptHeaders=StrOpt.contains("H");
    data.deleteFiles=intent.getBooleanExtra("delfiles",false);
    data.solid=intent.getBooleanExtra("solid",false);
    // Defaults used when extras are missing: method 3 and a 1048576-byte (1 MB) dictionary; the
    // other numeric values default to 0 and the flags to false.
    data.compMethod=intent.getIntExtra("compmethod",3);
    data.dictSize=intent.getIntExtra("dictsize",1048576);
    data.recoverySize=intent.getIntExtra("rrsize",0);
    data.volSize=intent.getLongExtra("volsize",0);
    data.volPause=intent.getBooleanExtra("volpause",false);
    data.recVolNumber=intent.getIntExtra("recvolnum",0);
    data.testArchived=intent.getBooleanExtra("testarchived",false);
    data.blake2=intent.getBooleanExtra("useblake2",false);
    data.showTime=intent.getBooleanExtra("showtime",false);
    data.genArcName=intent.getBooleanExtra("genaname",false);
    // The name mask is read only when name generation is on; otherwise it is an empty string.
    data.generateMask=data.genArcName ? intent.getStringExtra("anamemask"):"";

    Intent cmdintent=new Intent(parent,BackgroundCommand.class);
    cmdintent.putExtra("cmdoptype",1);
    cmdintent.putExtra("cmddata",data);
    parent.startActivityForResult(cmdintent,4);
  }

  /**
   * The archive name and file names are used exactly as given, with none of doOptAdd's extension
   * or directory handling, and no password is set.
   */
  public static void doContextAdd(Activity activity,String ArcName,String[] Names)
  {
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.fileNames=Names;
    data.arcName=ArcName;
    GetArcNameActivity.ArchivingOptions archivingOptions=new GetArcNameActivity.ArchivingOptions();
    ProfilesAdd.loadDefaultProfile(archivingOptions);

    data.arcFormat=archivingOptions.arcFormat;
    data.rar4=archivingOptions.rar4;
    data.deleteFiles=archivingOptions.delFiles;
    data.solid=archivingOptions.solid;

    data.compMethod=archivingOptions.compMethod;
    data.dictSize=archivingOptions.dictSize;
    // A profile dictionary size of 0 means use the default from DictRange, given in MB; for
    // example 32 becomes 32*1024*1024 = 33554432 bytes.
    if (data.dictSize==0)
    {
      GetArcAdvancedFragment.DictRange dictRange=new GetArcAdvancedFragment.DictRange();
      GetArcAdvancedFragment.getDictRange(dictRange);
      data.dictSize=dictRange.defaultDictSizeMB*1024*1024;
    }

    data.recoverySize=archivingOptions.recoverySize;

    data.volSize=archivingOptions.volSize;
    data.volPause=archivingOptions.volPause;

    data.recVolNumber=archivingOptions.recVolNum;
    data.testArchived=archivingOptions.testArchived;

    data.blake2=archivingOptions.blake2;
    data.showTime=archivingOptions.showTime;

    data.genArcName=archivingOptions.genArcName;
    data.generateMask=data.genArcName ? archivingOptions.arcNameMask:"";

    // Launched exactly as in doOptAdd, so both paths share one result handler for request code 4.
    Intent intent=new Intent(activity,BackgroundCommand.class);
    intent.putExtra("cmdoptype",1);
    intent.putExtra("cmddata",data);
    activity.startActivityForResult(intent,4);
  }
}
