package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.util.ArrayList;

public class FileListViewer extends FileListBase
{
	boolean autoSelected;
	ArrayList arcList;
	String lastArcName; // Set when opening archive and saved in instance state.
	boolean processingExternalOpen;

	String fixedSelection[];

	OpenExternalFile openExternal;
	App app=App.ctx();

	FileListViewer(MainActivity hostActivity,OpenExternalFile openExternal)
	{
		super(hostActivity, R.id.mainlist_list,true);

		curDir=SystemF.getSharedPref().getString("prefs_start_folder", Environment.getExternalStorageDirectory().getAbsolutePath());

		arcMode=false;
		
		this.hostActivity=hostActivity;
		this.openExternal=openExternal;

		status=new Status(this);
	}

	@Override
	public void saveState(Bundle state)
	{
		super.saveState(state);
		state.putString("arcDir",arcDir);
		state.putString("lastArcName",lastArcName);
		state.putBoolean("autoSelected",autoSelected);
		state.putSerializable("arcinfo",arcInfo);
		state.putStringArray("fixedSelection",fixedSelection);
		app.arcList=arcList;
	}


	@Override
	public void setState(Bundle state)
	{
		super.setState(state);
	  	
		arcDir=state.getString("arcDir");
		lastArcName=state.getString("lastArcName");
		autoSelected=state.getBoolean("autoSelected");
		arcInfo=(InfoArchive.ArcInfo)state.getSerializable("arcinfo");
		fixedSelection=state.getStringArray("fixedSelection");
		// The archive list is passed through the application object instead of the Bundle. It is
		// cleared after being read, so a later restore does not pick up a stale list.
		arcList=app.arcList;
		app.arcList=null;

		if (arcMode && (arcList==null || fileList==null))
		{
			// If there is no array list with archive files available, we must quit ArcMode
			// and try to open the archive again.
			arcMode=false;
			openArchive(lastArcName,arcDir);
		}
		else
		{
			// We can call setStatus only if arcMode variable corresponds to arcList.
			// Otherwise we supply in ArcMode a name of not opened archive.
			setStatus();
			displayFiles();
		}
	}


	void setStatus()
	{
		if (arcMode)
			status.setDir(lastArcName, "/"+arcDir);
		else
			status.setDir(null, curDir);
	}


	@Override
	public void readFiles()
	{
		processingExternalOpen=false;
		arcMode=false; // We must turn it off if user pressed Back while in ArcMode.
		status.setDir(null, curDir);
		readFiles(null,false);
	}


	public String[] getSelected(boolean assumeAllItemsOnEmpty)
	{
		if (fixedSelection!=null)
			return(fixedSelection);

		// Several items can be selected.
		boolean allSelected=true;
		int selectedCount=0;
		for (ListItem item : fileList)
			if (!item.isDummy())
				if (item.selected)
					selectedCount++;
				else
					allSelected=false;

		// Only when every real item is selected, and there are at least two, is the list replaced
		// by a single wildcard for the current directory.
		if (allSelected && assumeAllItemsOnEmpty && selectedCount>1)
		{
			String list[]={PathF.addEndSlash(arcMode ? arcDir : curDir)+"*"};
			return(list);
		}

		String list[]=new String[selectedCount];
		int pos=0;
		for (ListItem item : fileList)
			if (item.selected && !item.isDummy())
				list[pos++]=PathF.addEndSlash(arcMode ? arcDir : curDir)+item.name;
		return(list);
	}


	@Override
	public boolean isAnythingSelected()
	{
		for (ListItem item : fileList)
			if (item.selected && !item.isDummy())
				return(true);
		return(false);
	}
	

	public int getSelectedCount()
	{
		int selectedCount=0;
		for (ListItem item : fileList)
			if (item.selected && !item.isDummy())
				selectedCount++;
		return(selectedCount);
	}


	public void selectAll(boolean setselect)
	{
		for (ListItem item : fileList)
			if (!item.isDummy())
				item.selected=setselect;

		((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
	}


	public void setFixedSelection(String selection[])
	{
		fixedSelection=selection;

		// A fixed selection longer than 30 entries is still returned by getSelected, but it is not
		// marked in the list, which avoids the nested name comparison.
		if (fixedSelection==null || fixedSelection.length>30)
			return;

		String [] baseNames=new String[fixedSelection.length];
		for (int i=0;i<fixedSelection.length;i++)
			baseNames[i]=PathF.pointToName(fixedSelection[i]);

		for (ListItem item : fileList)
			if (!item.isDummy())
				for (String fn : baseNames)
					if (item.name.equals(fn))
						item.selected=true;
		((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
		if (baseNames.length>0)
			goTo(baseNames[0]);
	}


	public void selectArchives()
	{
		for (ListItem item : fileList)
			if (!item.isDummy() && !item.dir && PathF.isArcName(item.name))
				item.selected=true;

		((FileListAdapter)listView.getAdapter()).notifyDataSetChanged();
	}


	// Outside of archive mode with archivesOnly set only archives are selected,
	// otherwise all items are selected.
	void autoSelectAll(boolean archivesOnly)
	{
		if (!isAnythingSelected()) // Keep existing selection if provided by user.
		{
			if (archivesOnly && !arcMode)
				selectArchives();
			else
				selectAll(true);

			autoSelected=true;
			status.setSelected();
		}
	}


	void autoUnselectAll()
	{
		if (autoSelected)
		{
			selectAll(false);
			autoSelected=false;
			setStatus();
		}
	}


	@Override
	public void changeDir(String name)
	{
		historyAdd(); // Store the current position.

		String lastCurDir=null;
		if (arcMode)
			if (PathF.isFullPath(name))
			{
				curDir=super.changeDir(curDir,name);
				lastCurDir=lastArcName;
				arcMode=false;
			}
			else // If "arcMode" is set and target directory is relative, it is inside of archive.
				if (arcDir.isEmpty() && name.equals(".."))
				{
					lastCurDir=lastArcName;
					arcMode=false;
				}
				else
				{
					lastCurDir=arcDir;
					arcDir=super.changeDir(arcDir,name);
					// Going up from the top level inside the archive can leave "/", but the
					// archive root is kept as an empty string elsewhere, as with the ".." check
					// above.
					if (arcDir.equals("/"))
						arcDir="";
				}
		else
		{
			lastCurDir=curDir;
			curDir=super.changeDir(curDir,name);
		}

		if (arcMode)
			displayArcFiles(); // Display arcList file entries for new directory.
		else
			readFiles(); // Showing file entries from new disk directory.

		if (lastCurDir!=null)
			goTo(lastCurDir); // Position cursor to previous directory.
	}
	

	@Override
	public void openArchive(String arcName,String filter)
	{
		if (lastFileReadTime!=0) // Save current dir here instead of onPause, to support "back".
			historyAdd();

		// We can get the archive name with full path here (from temporary panel)
		// or only nake name (from real folder).
		if (PathF.isFullPath(arcName))
			curDir=PathF.removeNameFromPath(arcName);
		else
			arcName=PathF.addEndSlash(curDir)+arcName;
		
		RarJni.LibCmdData cd=new RarJni.LibCmdData();
		cd.arcName=arcName;

		Intent intent=new Intent(hostActivity, BackgroundCommand.class);
		intent.putExtra("cmdoptype", 5);
		intent.putExtra("cmddata", cd);
		hostActivity.startActivityForResult(intent, 8);
		// The name and filter are stored after the background open starts. openArchiveComplete and
		// setState then read them to show the archive or report a failure.
		lastArcName=arcName;
		arcDir=filter;
	}


	public boolean historyBack()
	{
		// Each pass takes one entry from history. Entries whose path no longer exists are skipped
		// until one works or the history is empty.
		while (true) // We try few times to call historyGet() to handle deleted previous locations.
		{
			String outData=historyGet();
			if (outData==null) // List is already empty. User cannot go back anymore.
				return false;

			// Location is either old directory in normal mode or path to archive in ArcMode.
			String locations[]=outData.split("\\"+HISTORY_SEPARATOR);

			if (locations.length<1)
				return false;

			File dir=new File(locations[0]);
			if (!dir.exists()) // If directory for some reason is not present, we try again.
				continue;

			// changeDir and openArchive call historyAdd, so the lock stops going back from pushing
			// the location again.
			historyLock=true;

			if (dir.isDirectory())
				changeDir(locations[0]);
			else
			{
				String prevArcDir="";

				if (locations.length==2) // ArcMode.
					prevArcDir=locations[1];

				if (arcMode)
				{
					String lastDir=arcDir;
					arcDir = prevArcDir;
					displayArcFiles();
					goTo(lastDir);
				}
				else
					openArchive(locations[0],prevArcDir);
			}
			historyLock=false;
			return true;
		}
	}


	@Override
	public void historyAdd()
	{
		if (!historyLock)
			if (arcMode)
				super.historyAdd(lastArcName+FileListBase.HISTORY_SEPARATOR+arcDir);
			else
				super.historyAdd(curDir);
	}

	
	private void displayArcFiles()
	{
		status.setDir(lastArcName, "/"+arcDir);

		try
		{
		  if (fileList==null)
			fileList=new ArrayList<ListItem>();

		  fileList.clear();
		  
			int filterLength=arcDir.length();

			for (ListItem _item : (ArrayList<ListItem>)arcList)
			{
				ListItem item = new ListItem(_item);

				int slashpos=0;
				if (item.name.startsWith("/"))
					slashpos=1;

				// Compare at most the filter length, or less when the name is shorter, so
				// regionMatches never reads past the end of the name. For example, with arcDir
				// "dir2" and name "/dir2/a.txt", slashpos is 1 and scanLength is 4.
				int scanLength=Math.min(filterLength, item.name.length()-slashpos);

				if (!arcDir.regionMatches(false, 0, item.name, slashpos, scanLength))
					continue;

				if (scanLength>0)
				{
					// If filter is not empty, the name must have the slash character next after
					// filter end. If not, it is not an item from this directory, but something like
					// dir2.004 name for filter of dir2. Also we remove the external directory name.
					if (slashpos+scanLength>=item.name.length() || item.name.charAt(slashpos+scanLength)!='/')
						continue;

					// Remove the external dir name.
					slashpos+=scanLength+1;
				}

				// A slash after the remaining part means the entry lies deeper than this level, so
				// only its first component is shown, as a folder with zero sizes. "dir2/sub/a.txt"
				// under filter "dir2" shows as folder "sub".
				int nameEndPos=item.name.indexOf('/',slashpos);
				if (nameEndPos!=-1)
				{
					item.name=item.name.substring(slashpos, nameEndPos);
					item.dir=true;
					item.size=0;
					item.packedSize=0;
				}
				else
					item.name=item.name.substring(slashpos,item.name.length());

				if (item.name.isEmpty()) // Ignore the parent filter directory itself.
					continue;

				// Deeper entries from the same subfolder all reduce to one folder name, so
				// duplicates are dropped here. An explicit folder entry counts as well, because
				// only items with dir set are compared.
				if (item.dir)
				{
					// Add the folder only if we did not have it before.
					boolean insert=true;
					for (ListItem fItem : fileList)
						if (fItem.dir && fItem.name.equals(item.name))
						{
							insert=false;
							break;
						}
					if (!insert)
						continue;
				}

				fileList.add(item);
			}

			addUpDir();
		}
		catch (OutOfMemoryError e)
		{
			// Both lists are cleared before falling back to the disk listing, so no half-built
			// archive view is left behind.
			arcList.clear();
			fileList.clear();
			System.gc();

			Toast.makeText(hostActivity, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
			arcMode=false;
			readFiles(); // Display the normal file list.
		}

		displaySorted();
	}


	public void openArchiveComplete(Intent data)
	{
		// A missing result defaults to 7, which none of the branches below treat as success.
		int result=data.getIntExtra("rarx", 7);

		if (result==1)
		{
			Toast.makeText(hostActivity, R.string.error_out_of_memory, Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (result==0 && app.arcListResult==null)
				DlgFragment.infoMsg(hostActivity, R.string.error_title, StrF.st(R.string.error_system_interrupt), 4);

			if (result==0 && app.arcListResult!=null)
			{
				stopFileWatching();
				arcMode = true;
				arcInfo = (InfoArchive.ArcInfo) data.getSerializableExtra("arcinfo");
				arcList = app.arcListResult;
				app.arcListResult = null;
				if (SystemF.getSharedPref().getBoolean("prefs_archistory", true))
					SystemF.prefStringsAppend("ArcHistory", lastArcName, 20);

				displayArcFiles();
			}
			else
			{
				if (result==6)
				{
					if (processingExternalOpen)
						DlgFragment.infoMsg(hostActivity, R.string.error_title, String.format(StrF.st(R.string.error_not_archive),lastArcName), 4);
					openExternal.openUnarchived(lastArcName);
				}
				// After a failed open the disk list is reread only if nothing was read yet or the
				// shared file list has gone, so any current view stays as it is.
				if (lastFileReadTime==0 || app.fileList==null)
					readFiles(); // Failed attempt to open archive. Just show the file list.
			}
		}
	}


	public String getDir()
	{
		return(curDir);
	}


	@Override
	public String getArcDir()
	{
		return(arcMode ? arcDir : "");
	}


	@Override
	protected void dirContentsChanged()
	{
		update(true, true);
	}


	@Override
	public void update(boolean arcContentsChanged,boolean keepPosition)
	{
		// The open archive is not reloaded for this kind of update.
		if (arcMode && arcContentsChanged) 
			return;

		preservePosition=keepPosition;
		historyLock=true;
		// If the archive file has gone, this falls back to a disk listing, which readFiles does by
		// clearing arcMode.
		if (arcMode && new File(lastArcName).exists())
			openArchive(lastArcName,arcDir);
		else
			readFiles();
		historyLock=false;
	}

	
	@Override
	public String getArcName()
	{
		return(arcMode ? lastArcName : "");
	}


	@Override
	protected void processClick(ListItem fi)
	{
		if (fi.dir)
			changeDir(fi.name);
		else
			if (arcMode)
				openExternal.openArchived(lastArcName,PathF.addEndSlash(arcDir)+fi.name);
			else
				if (fi.name.endsWith(".rev"))
				{
					// Auto select clicked rev file and activate Repair command.
					selectAll(false);
					fi.selected=true;
					// Marked as auto-selected, so autoUnselectAll clears the selection once the
					// repair command finishes.
					autoSelected=true;
					CmdRepair.askRepair(hostActivity, this);
				}
				else
					if (!openExternal.openAsFile(PathF.addEndSlash(curDir)+fi.name))
						openArchive(fi.name, "");
	}


	@Override
	protected void processLongClick(View view, int position)
	{
		ContextMenu cm=new ContextMenu(hostActivity, this);
		cm.processLongClick(view,position);
	}
}
