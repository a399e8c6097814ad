package com.ralnevex.rar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// Files coming from other apps (send, view) and files given to other apps (view, send). Entries
// of an archive are extracted to a temporary folder first.
public class OpenExternalFile
{
  // Temporary folders of earlier views and sends are deleted after this time.
  private static final long TEMP_LIFETIME=15*60000;

  MainActivity activity;
  long externalStartedTime;
  private String viewName;
  private String[] sendPaths;

  OpenExternalFile(MainActivity activity)
  {
    this.activity=activity;
  }

  /** Paths of the files of ACTION_SEND and ACTION_SEND_MULTIPLE, or null. */
  public String[] getSentFiles()
  {
    Intent intent=activity.getIntent();
    String action=intent.getAction();
    ArrayList<Uri> uris=new ArrayList<Uri>();
    if (Intent.ACTION_SEND.equals(action))
    {
      Uri uri=intent.getParcelableExtra(Intent.EXTRA_STREAM);
      uris.add(uri!=null ? uri:intent.getData());
    }
    else
      if (Intent.ACTION_SEND_MULTIPLE.equals(action))
      {
        ArrayList<Uri> list=intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (list!=null)
          uris.addAll(list);
      }
      else
        return null;
    ArrayList<String> paths=new ArrayList<String>();
    for (Uri uri : uris)
    {
      String path=uriToPath(uri);
      if (path!=null)
        paths.add(path);
    }
    return paths.toArray(new String[paths.size()]);
  }

  /** Path of the file or folder of ACTION_VIEW, or null. */
  public String getNameToView()
  {
    Intent intent=activity.getIntent();
    if (!Intent.ACTION_VIEW.equals(intent.getAction()))
      return null;
    return uriToPath(intent.getData());
  }

  private static String uriToPath(Uri uri)
  {
    if (uri==null)
      return null;
    if (uri.getScheme()==null || uri.getScheme().equals("file"))
      return uri.getPath();
    return null;
  }

  /** Views a file which is not an archive in the app chosen for its type. */
  public boolean openAsFile(String path)
  {
    if (PathF.isArcName(path))
      return false;
    viewFile(path);
    return true;
  }

  /** Views a file which failed to open as an archive. */
  public void openUnarchived(String name)
  {
    viewFile(name);
  }

  /** Extracts an archive entry for viewing, doOpen views it (request code 15). */
  public void openArchived(String arcName,String innerPath)
  {
    File tempDir=newTempDir();
    viewName=PathF.addEndSlash(tempDir.getPath())+PathF.pointToName(innerPath);
    startExtract(arcName,"",new String[]{innerPath},tempDir,15);
  }

  public void doOpen()
  {
    if (viewName!=null && new File(viewName).exists())
      viewFile(viewName);
  }

  /**
   * Sends files on disk (arcName "") at once; entries of an archive are extracted to a temporary
   * folder first and sent by doSend (request code 24).
   */
  public void sendFiles(String arcName,String arcDir,String[] names)
  {
    if (names.length==0)
    {
      Toast.makeText(activity,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    if (arcName.isEmpty())
    {
      sendPaths=names;
      doSend(null);
    }
    else
    {
      File tempDir=newTempDir();
      sendPaths=new String[names.length];
      for (int i=0;i<names.length;i++)
        sendPaths[i]=PathF.addEndSlash(tempDir.getPath())+PathF.pointToName(names[i]);
      startExtract(arcName,arcDir,names,tempDir,24);
    }
  }

  /** Sends the files prepared by sendFiles; result is the extraction result, if any. */
  public void doSend(Intent result)
  {
    if (sendPaths==null)
      return;
    ArrayList<Uri> uris=new ArrayList<Uri>();
    String mime=null;
    for (String path : sendPaths)
    {
      File file=new File(path);
      // Folders cannot be sent.
      if (!file.isFile())
        continue;
      uris.add(Uri.fromFile(file));
      String type=getMimeType(path);
      mime=mime==null || mime.equals(type) ? type:"*/*";
    }
    if (uris.isEmpty())
    {
      Toast.makeText(activity,R.string.cmd_nothing_to_send,Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent;
    if (uris.size()==1)
    {
      intent=new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM,uris.get(0));
    }
    else
    {
      intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);
    }
    intent.setType(mime);
    try
    {
      activity.startActivity(Intent.createChooser(intent,StrF.st(R.string.cmd_send_title)));
      externalStartedTime=System.currentTimeMillis();
    }
    catch (ActivityNotFoundException e)
    {
      Toast.makeText(activity,R.string.cmd_no_app,Toast.LENGTH_SHORT).show();
    }
  }

  private void viewFile(String path)
  {
    Intent intent=new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(path)),getMimeType(path));
    try
    {
      activity.startActivity(intent);
      externalStartedTime=System.currentTimeMillis();
    }
    catch (ActivityNotFoundException e)
    {
      Toast.makeText(activity,R.string.cmd_no_app,Toast.LENGTH_SHORT).show();
    }
  }

  private static String getMimeType(String path)
  {
    String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathF.getExt(path).toLowerCase(Locale.US));
    return mime==null ? "*/*":mime;
  }

  private void startExtract(String arcName,String arcDir,String[] names,File tempDir,int requestCode)
  {
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.arcName=arcName;
    data.arcDir=arcDir;
    data.fileNames=names;
    data.destPath=tempDir.getPath();
    data.overwriteMode='Y';
    data.noPath=true;
    data.displayExtracted=false;

    Intent intent=new Intent(activity,BackgroundCommand.class);
    intent.putExtra("cmdoptype",2);
    intent.putExtra("cmddata",data);
    activity.startActivityForResult(intent,requestCode);
  }

  // Other apps must be able to read the files, so the external cache is preferred.
  private File getTempRoot()
  {
    File cache=activity.getExternalCacheDir();
    if (cache==null)
      cache=activity.getCacheDir();
    return new File(cache,"external");
  }

  private File newTempDir()
  {
    File dir=new File(getTempRoot(),Long.toString(System.currentTimeMillis()));
    dir.mkdirs();
    return dir;
  }

  /** Deletes the temporary folders of earlier views and sends. */
  public void deleteOld()
  {
    File[] dirs=getTempRoot().listFiles();
    if (dirs==null)
      return;
    long now=System.currentTimeMillis();
    for (File dir : dirs)
      if (now-dir.lastModified()>TEMP_LIFETIME)
        deleteTree(dir);
  }

  private static void deleteTree(File file)
  {
    File[] children=file.isDirectory() && !SystemF.isSymlink(file) ? file.listFiles():null;
    if (children!=null)
      for (File child : children)
        deleteTree(child);
    file.delete();
  }

  public void saveState(Bundle state)
  {
    state.putString("extViewName",viewName);
    state.putStringArray("extSendPaths",sendPaths);
    state.putLong("extStartedTime",externalStartedTime);
  }

  public void setState(Bundle state)
  {
    viewName=state.getString("extViewName");
    sendPaths=state.getStringArray("extSendPaths");
    externalStartedTime=state.getLong("extStartedTime");
  }
}
