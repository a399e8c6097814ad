/*
 * Shows a popup menu for a long-pressed list entry, with only the items that fit the entry and
 * whether the viewer is inside an archive. The chosen item goes to doCommand, which builds the
 * entry's full path and uses either that path or the whole selection. Extract and delete first go
 * through selectPressed because they read the viewer's selection, not the names built here.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.util.ArrayList;

// Commands on a long pressed entry of the main list. They act on the selection when the entry is
// selected, otherwise on the entry alone; the results come to MainActivity.onCommandResult.
public class ContextMenu
{
  private final Activity activity;
  private final FileListViewer viewer;

  ContextMenu(Activity activity,FileListViewer viewer)
  {
    this.activity=activity;
    this.viewer=viewer;
  }

  public void processLongClick(View view,int position)
  {
    final ListItem item=viewer.fileList.get(position);
    boolean arcMode=viewer.arcMode;
    // A dummy entry hides rename, info, extract, add, delete and send.
    boolean entry=!item.isDummy();
    // Only a non-folder counts as an archive, judged by its name.
    boolean arc=!item.dir && PathF.isArcName(item.name);

    PopupMenu popup=new PopupMenu(activity,view);
    popup.getMenuInflater().inflate(R.menu.context_main,popup.getMenu());
    Menu menu=popup.getMenu();
    menu.findItem(R.id.menu_mainctx_new_folder).setVisible(!arcMode);
    menu.findItem(R.id.menu_mainctx_rename).setVisible(!arcMode && entry);
    menu.findItem(R.id.menu_mainctx_info).setVisible(entry);
    menu.findItem(R.id.menu_mainctx_extract).setVisible(entry && (arcMode || arc));
    menu.findItem(R.id.menu_mainctx_add).setVisible(!arcMode && entry);
    menu.findItem(R.id.menu_mainctx_delete).setVisible(entry);
    menu.findItem(R.id.menu_mainctx_send).setVisible(entry && !item.dir);
    // Favorites take a real folder or an archive file, and only outside archive mode.
    menu.findItem(R.id.menu_mainctx_fav_add).setVisible(!arcMode && (item.dir && entry || arc));

    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem)
      {
        doCommand(menuItem.getItemId(),item);
        // Returning true marks the click as handled.
        return true;
      }
    });
    popup.show();
  }

  private void doCommand(int id,ListItem item)
  {
    // In archive mode the entry lives under arcDir, otherwise under curDir.
    String path=PathF.addEndSlash(viewer.arcMode ? viewer.arcDir:viewer.curDir)+item.name;
    // Names for the commands which take them directly.
    String[] names=item.selected ? viewer.getSelected(false):new String[]{path};

    // The checks are separate ifs, but each compares against a different id, so only one branch
    // runs.
    if (id==R.id.menu_mainctx_new_folder)
      NewFolder.askNewFolder(activity,viewer.curDir);
    if (id==R.id.menu_mainctx_rename)
    {
      // A card path that needs access first opens the card-access dialog instead of the rename
      // screen.
      if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && ExFile.requireElevation(path))
        ExFile.elevate(activity,ExFile.REQUEST_FIRST);
      else
      {
        Intent intent=new Intent(activity,RenameFile.class);
        intent.putExtra("fname",path);
        activity.startActivityForResult(intent,20);
      }
    }
    if (id==R.id.menu_mainctx_info)
      if (viewer.arcMode)
        InfoArchive.showInfo(activity,viewer.getArcName(),viewer.arcInfo);
      else
        InfoFiles.showInfo(activity,names);
    if (id==R.id.menu_mainctx_extract)
    {
      // The extraction and deletion results read the list selection, so it is made to match.
      selectPressed(item);
      CmdExtract.getExtrOpt(activity,viewer.getArcName(),viewer.getSelected(viewer.arcMode));
    }
    if (id==R.id.menu_mainctx_add)
    {
      GetArcNameActivity.ArchivingOptions opt=new GetArcNameActivity.ArchivingOptions();
      ProfilesAdd.loadDefaultProfile(opt);
      String baseName=item.dir ? item.name:PathF.setExt(item.name,null);
      // Archive format 0 gives ".rar" and any other format ".zip"; a folder keeps its whole name
      // as the base.
      String arcName=PathF.addEndSlash(viewer.curDir)+baseName+(opt.arcFormat==0 ? ".rar":".zip");
      viewer.stopFileWatching();
      // A selected entry archives getSelected(true), not the names list.
      CmdAdd.doContextAdd(activity,arcName,item.selected ? viewer.getSelected(true):names);
    }
    if (id==R.id.menu_mainctx_delete)
    {
      // Inside an archive only formats 0 and 1 allow deletion; other formats get warning dialog 4.
      if (viewer.arcMode && viewer.arcInfo.arcFormat!=0 && viewer.arcInfo.arcFormat!=1)
        DlgFragment.infoMsg(activity,R.string.warning,StrF.st(R.string.error_rar_zip_only),4);
      else
        if (ExternalCard.isPathWritableInfo(activity,viewer.arcMode ? viewer.getArcName():viewer.curDir))
        {
          selectPressed(item);
          CmdDelete.askDelete(activity,viewer.getSelected(viewer.arcMode));
        }
    }
    if (id==R.id.menu_mainctx_send)
      viewer.openExternal.sendFiles(viewer.getArcName(),viewer.getArcDir(),names);
    if (id==R.id.menu_mainctx_select_mask)
    {
      ArrayList<String> masks=new ArrayList<String>();
      // For "notes.txt" the list is "*.txt", "*.rar;*.zip;*.7z", "*"; folders and dummy entries
      // skip the first mask.
      String ext=item.dir || item.isDummy() ? "":PathF.getExt(item.name);
      if (!ext.isEmpty())
        masks.add("*."+ext);
      masks.add("*.rar;*.zip;*.7z");
      masks.add("*");
      Intent intent=new Intent(activity,PopupList.class);
      intent.putStringArrayListExtra("strlist",masks);
      intent.putExtra("popuptitle",StrF.st(R.string.flist_select_mask));
      activity.startActivityForResult(intent,29);
    }
    if (id==R.id.menu_mainctx_fav_add)
    {
      // Always adds the pressed entry's path, even when the entry is part of a larger selection.
      FavoritesAdd.add(path);
      Toast.makeText(activity,String.format(StrF.st(R.string.flist_fav_added),path),Toast.LENGTH_SHORT).show();
    }
  }

  // Selects the pressed entry alone unless it is part of the selection already. The selection is
  // cleared again when the command is done or cancelled.
  private void selectPressed(ListItem item)
  {
    // An entry that is already selected leaves the selection as it is.
    if (!item.selected)
    {
      viewer.selectAll(false);
      item.selected=true;
      // Marks the selection as made by this menu, not by the user.
      viewer.autoSelected=true;
      viewer.status.setSelected();
    }
  }
}
