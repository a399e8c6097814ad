package com.ralnevex.rar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * List core shared by FileListViewer (main screen) and BrowseFileListViewer (Browse): reads a disk
 * folder into fileList and shows it, keeps the back history, watches the folder for changes and
 * handles the navigation drawer.
 */
public abstract class FileListBase
{
  // Separates the archive name and the folder inside it in a history entry.
  public static final String HISTORY_SEPARATOR="*";
  private static final int HISTORY_MAX=50;
  private static final String HISTORY_PREF="FileListHistory";

  String curDir="/";
  boolean arcMode;
  String arcDir="";
  InfoArchive.ArcInfo arcInfo;
  ArrayList<ListItem> fileList;
  ListView listView;
  Activity hostActivity;
  Status status;
  long lastFileReadTime;
  // Keep the scroll position and the selection when the list is read again.
  boolean preservePosition;
  // Set while going back, so the locations passed through are not stored in history again.
  boolean historyLock;

  // The main list selects entries with icon clicks, keeps its history across starts in
  // preferences and passes its list through App on recreation. The Browse list does neither.
  final boolean mainList;
  private ArrayList<String> history=new ArrayList<String>();
  private FileObserver fileObserver;
  private String watchedDir;
  private boolean watching;
  private boolean paused;
  private final Handler uiHandler=new Handler(Looper.getMainLooper());

  FileListBase(Activity hostActivity,int listViewId,boolean mainList)
  {
    this.hostActivity=hostActivity;
    this.mainList=mainList;
    if (mainList)
      history=SystemF.prefStringsRead(SystemF.getSharedPref(),HISTORY_PREF);
    listView=(ListView)hostActivity.findViewById(listViewId);
    listView.setAdapter(new FileListAdapter(this));
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent,View view,int position,long id)
      {
        if (fileList!=null && position<fileList.size())
          processClick(fileList.get(position));
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
      {
        if (fileList!=null && position<fileList.size())
          processLongClick(view,position);
        return true;
      }
    });
  }

  public abstract void readFiles();

  public abstract void changeDir(String name);

  protected abstract void processClick(ListItem item);

  protected abstract void processLongClick(View view,int position);

  protected abstract void dirContentsChanged();

  // Reads curDir into fileList. filter holds name endings (".rar") or wildcard masks for files;
  // folders are always shown, files are skipped when foldersOnly is set.
  public void readFiles(String[] filter,boolean foldersOnly)
  {
    HashSet<String> keepSelected=new HashSet<String>();
    if (preservePosition && fileList!=null)
      for (ListItem item : fileList)
        if (item.selected)
          keepSelected.add(item.name);

    ArrayList<ListItem> list=new ArrayList<ListItem>();
    File[] files=new File(curDir).listFiles();
    if (files!=null)
      for (File f : files)
      {
        boolean dir=f.isDirectory();
        if (!dir && (foldersOnly || filter!=null && !matchFilter(f.getName(),filter)))
          continue;
        ListItem item=new ListItem();
        item.name=f.getName();
        item.dir=dir;
        item.size=dir ? 0:f.length();
        item.mtime=f.lastModified();
        item.selected=keepSelected.contains(item.name);
        list.add(item);
      }
    fileList=list;
    addUpDir();
    lastFileReadTime=System.currentTimeMillis();
    displaySorted();
    if (status!=null && !keepSelected.isEmpty() && isAnythingSelected())
      status.setSelected();
    if (!paused)
      startFileWatching();
  }

  private static boolean matchFilter(String name,String[] filter)
  {
    for (String mask : filter)
      if (mask.indexOf('*')!=-1 || mask.indexOf('?')!=-1 ? SelectionMenu.matchMask(name,mask) :
          name.toLowerCase().endsWith(mask.toLowerCase()))
        return true;
    return false;
  }

  // Returns the new path for name: ".." goes to the parent, a full path replaces base,
  // anything else is a subfolder of base. Inside an archive base is "" for the root.
  public String changeDir(String base,String name)
  {
    if (name.equals(".."))
      return base.equals("/") ? "/":PathF.removeNameFromPath(PathF.removeEndSlash(base));
    if (PathF.isFullPath(name))
      return PathF.removeEndSlash(name);
    return PathF.addEndSlash(base)+PathF.removeEndSlash(name);
  }

  // Positions the list on an entry given by name or by path. A path is used only when its
  // folder is the one shown.
  public void goTo(String name)
  {
    if (name==null || fileList==null)
      return;
    name=PathF.removeEndSlash(name);
    if (name.indexOf('/')!=-1)
    {
      if (!PathF.removeNameFromPath(name).equals(arcMode ? arcDir:curDir))
        return;
      name=PathF.pointToName(name);
    }
    for (int i=0;i<fileList.size();i++)
      if (fileList.get(i).name.equals(name))
      {
        listView.setSelection(i);
        return;
      }
  }

  public void displayFiles()
  {
    if (fileList==null) // Nothing was read yet, for example after the process was restarted.
    {
      readFiles();
      return;
    }
    int first=listView.getFirstVisiblePosition();
    View top=listView.getChildAt(0);
    ((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
    if (preservePosition)
      listView.setSelectionFromTop(first,top==null ? 0:top.getTop());
    else
      listView.setSelection(0);
  }

  @SuppressWarnings("unchecked")
  public void displaySorted()
  {
    Collections.sort(fileList,new ListItem.SortFiles());
    displayFiles();
  }

  // The ".." entry leads to the parent folder, or out of the archive at its root.
  void addUpDir()
  {
    if (arcMode || !curDir.equals("/"))
    {
      ListItem up=new ListItem();
      up.name="..";
      up.dir=true;
      fileList.add(0,up);
    }
  }

  public void historyAdd()
  {
    if (!historyLock)
      historyAdd(curDir);
  }

  public void historyAdd(String location)
  {
    if (!history.isEmpty() && history.get(0).equals(location))
      return;
    history.add(0,location);
    while (history.size()>HISTORY_MAX)
      history.remove(history.size()-1);
    historySave();
  }

  // Takes the latest location from history, null when it is empty.
  public String historyGet()
  {
    if (history.isEmpty())
      return null;
    String location=history.remove(0);
    historySave();
    return location;
  }

  private void historySave()
  {
    if (mainList)
    {
      SharedPreferences.Editor ed=SystemF.getSharedPref().edit();
      SystemF.prefStringsSave(ed,HISTORY_PREF,history);
      ed.apply();
    }
  }

  public void saveState(Bundle state)
  {
    state.putString("curDir",curDir);
    state.putBoolean("arcMode",arcMode);
    state.putLong("lastFileReadTime",lastFileReadTime);
    if (mainList) // The list can be too large for a Bundle.
      App.ctx().fileList=fileList;
    else
      state.putStringArrayList("history",history);
  }

  @SuppressWarnings("unchecked")
  public void setState(Bundle state)
  {
    curDir=state.getString("curDir",curDir);
    arcMode=state.getBoolean("arcMode");
    lastFileReadTime=state.getLong("lastFileReadTime");
    if (mainList)
      fileList=App.ctx().fileList;
    else
      if (state.getStringArrayList("history")!=null)
        history=state.getStringArrayList("history");
  }

  public void activityPaused()
  {
    paused=true;
    stopFileWatching();
  }

  // Changes made while the activity was paused are shown now, and watching starts again.
  public void activityResumed()
  {
    paused=false;
    if (lastFileReadTime==0 || arcMode)
      return;
    startFileWatching();
    if (new File(curDir).lastModified()>lastFileReadTime)
      dirContentsChanged();
  }

  private void startFileWatching()
  {
    stopFileWatching();
    // One observer per folder, watching again when the same folder is read again.
    if (fileObserver==null || !curDir.equals(watchedDir))
    {
      watchedDir=curDir;
      fileObserver=new FileObserver(curDir,FileObserver.CREATE|FileObserver.DELETE|FileObserver.MOVED_FROM|
          FileObserver.MOVED_TO|FileObserver.CLOSE_WRITE|FileObserver.DELETE_SELF|FileObserver.MOVE_SELF)
      {
        boolean posted;

        @Override
        public void onEvent(int event,String path)
        {
          if ((event & ALL_EVENTS)==0)
            return;
          final FileObserver observer=this;
          synchronized (this)
          {
            if (posted)
              return;
            posted=true;
          }
          // Events come in bursts, so they are gathered for a moment before one reread.
          uiHandler.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              synchronized (observer)
              {
                posted=false;
              }
              if (observer==fileObserver && watching && !paused && !arcMode && !hostActivity.isFinishing())
                dirContentsChanged();
            }
          },300);
        }
      };
    }
    try
    {
      fileObserver.startWatching();
      watching=true;
    }
    catch (Exception e)
    {
      // A folder which does not exist cannot be watched.
    }
  }

  public void stopFileWatching()
  {
    if (watching)
    {
      fileObserver.stopWatching();
      watching=false;
    }
  }

  // Without an archive view the archive's folder is shown with the archive in it.
  public void openArchive(String arcName,String filter)
  {
    changeDir(PathF.removeNameFromPath(arcName));
    goTo(arcName);
  }

  public void update(boolean arcContentsChanged,boolean keepPosition)
  {
    preservePosition=keepPosition;
    readFiles();
    preservePosition=false;
  }

  public String getArcName()
  {
    return "";
  }

  public String getArcDir()
  {
    return "";
  }

  public boolean isAnythingSelected()
  {
    return false;
  }

  // Icon click of the main list: selects or unselects the entry.
  void toggleSelection(ListItem item)
  {
    item.selected=!item.selected;
    ((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
    if (status!=null)
      status.setSelected();
  }

  public void navigationEvent(int group,int child,String value)
  {
    switch (group)
    {
      case NavDrawer.GROUP_COMMANDS:
        if (child==NavDrawer.COMMAND_FAV_ADD)
        {
          String path=arcMode ? getArcName():curDir;
          FavoritesAdd.add(path);
          Toast.makeText(hostActivity,String.format(StrF.st(R.string.flist_fav_added),path),Toast.LENGTH_SHORT).show();
        }
        if (child==NavDrawer.COMMAND_FAV_ORGANIZE)
          organizeFavorites();
        break;
      case NavDrawer.GROUP_FAVORITES:
        {
          ArrayList<String> paths=FavoritesAdd.getFavPaths();
          if (child<paths.size())
            openLocation(paths.get(child));
        }
        break;
      case NavDrawer.GROUP_HISTORY:
        {
          ArrayList<String> paths=SystemF.prefStringsRead(SystemF.getSharedPref(),"ArcHistory");
          if (child<paths.size())
            openLocation(paths.get(child));
        }
        break;
      case NavDrawer.GROUP_TOOLBAR:
        String path=null;
        if (child==R.id.navpanel_about)
          hostActivity.startActivity(new Intent(hostActivity,AboutRAR.class));
        if (child==R.id.navpanel_internal)
          path=Environment.getExternalStorageDirectory().getAbsolutePath();
        if (child==R.id.navpanel_downloads)
          path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        if (child==R.id.navpanel_root)
          path="/";
        if (child==R.id.navpanel_sdcard)
        {
          path=ExternalCard.getPath(false);
          if (path==null)
            Toast.makeText(hostActivity,R.string.flist_no_card,Toast.LENGTH_SHORT).show();
        }
        if (path!=null)
          openLocation(path);
        break;
    }
  }

  // Opens a folder, or an archive as a folder.
  private void openLocation(String path)
  {
    File f=new File(path);
    if (f.isDirectory())
      changeDir(path);
    else
      if (f.exists())
        openArchive(path,"");
      else
        Toast.makeText(hostActivity,String.format(StrF.st(R.string.flist_not_found),path),Toast.LENGTH_SHORT).show();
  }

  // Lists the favorites; the checked ones are removed on OK.
  private void organizeFavorites()
  {
    final ArrayList<String> paths=FavoritesAdd.getFavPaths();
    if (paths.isEmpty())
    {
      Toast.makeText(hostActivity,R.string.flist_fav_empty,Toast.LENGTH_SHORT).show();
      return;
    }
    final boolean[] checked=new boolean[paths.size()];
    new AlertDialog.Builder(hostActivity)
      .setTitle(R.string.flist_fav_remove_title)
      .setMultiChoiceItems(paths.toArray(new String[0]),checked,new DialogInterface.OnMultiChoiceClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog,int which,boolean isChecked)
        {
          checked[which]=isChecked;
        }
      })
      .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog,int which)
        {
          ArrayList<String> removed=new ArrayList<String>();
          for (int i=0;i<checked.length;i++)
            if (checked[i])
              removed.add(paths.get(i));
          FavoritesAdd.remove(removed);
        }
      })
      .setNegativeButton(android.R.string.cancel,null)
      .show();
  }
}
