/*
 * Specializes the shared file list for the Browse activity. readFiles shows the current directory
 * in a label and lists it using Browse's filter and folders-only flag. A tap enters a directory,
 * or, for a file, either fills the save-name box or returns the file's full path and closes the
 * activity. Each directory change pushes the directory being left onto a history; historyBack pops
 * entries, skipping ones that no longer exist, and sets historyLock so that going back does not
 * push again.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.io.File;

class BrowseFileListViewer extends FileListBase
{
  final Browse browse;
  
  /**
   * Browse passes itself as both arguments.
   */
  BrowseFileListViewer(Browse browse,android.app.Activity in_host_act)
  {
    super(in_host_act,R.id.browse_list,false);
    this.browse=browse;
  }
  
  @Override
  public void readFiles()
  {
    TextView selname = (TextView) hostActivity.findViewById(R.id.browse_selectedname);
    selname.setText(curDir);
    readFiles(browse.filter,browse.browseForFolder);
  }
  
  @Override
  public void changeDir(String newdir)
  {
    // The directory being left is recorded before curDir changes.
    historyAdd();
    String oldDir=curDir;
    curDir=super.changeDir(curDir,newdir);
    readFiles();
    // After the reload the list tries to position itself on the directory just left.
    goTo(oldDir);
  }
  
  @Override
  protected void processClick(ListItem item)
  {
    if (item.dir)
      changeDir(item.name);
    else
    {
      // In save mode a tapped file only sets the name to save under; the activity stays open.
      if (browse.saveFile)
      {
        // Copy file name to save as edit box.
        EditText xname=(EditText)browse.findViewById(R.id.browse_savename);
        xname.setText(item.name);
      }
      else
      {
        Intent intent=new Intent();
        intent.putExtra("browseres",PathF.addEndSlash(curDir)+item.name);
        browse.setResult(Activity.RESULT_OK,intent);
        browse.finish();
      }
    }
  }
  
  @Override
  protected void dirContentsChanged()
  {
    // The flag is raised only around this refresh so the list keeps its position, and cleared
    // afterwards so ordinary navigation does not.
    preservePosition=true;
    readFiles();
    preservePosition=false;
  }

  @Override
  protected void processLongClick(View view,final int position)
  {
    // Copied to a final local so the anonymous listener can use it.
    final Activity hactivity=hostActivity;
    PopupMenu popup=new PopupMenu(hactivity,view);
    popup.getMenuInflater().inflate(R.menu.context_browse,popup.getMenu());

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        switch (item.getItemId())
        {
          // Only the new-folder item is acted on; any other item is still reported as handled.
          case R.id.menu_mainctx_new_folder:
            NewFolder.askNewFolder(hactivity,curDir);
            break;
        }
        return true;
      }
    });
    popup.show();
  }

  public boolean historyBack()
  {
    // Entries whose path is no longer an existing directory are dropped and the loop tries the
    // next one; null means the history is empty.
    while (true)
    {
      String path=historyGet();
      if (path==null)
        return false;
      File f=new File(path);
      if (f.exists() && f.isDirectory())
      {
        // Locked so the historyAdd inside changeDir does not push the directory back onto the
        // history, which would make back repeat forever.
        historyLock=true;
        changeDir(path);
        historyLock=false;
        return true;
      }
    }
  }
  
  public void historyAdd()
  {
    if (!historyLock)
      super.historyAdd(curDir);
  }
}
