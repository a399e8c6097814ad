/*
 * Lets the user pick a folder, pick a file or choose where to save a file, depending on the
 * boolean extras of the launching intent. onCreate reads those extras, picks one of three layouts,
 * wraps it in the navigation drawer and hands the start directory to a BrowseFileListViewer, which
 * lists and navigates the file system. The chosen path goes back to the caller as the "browseres"
 * extra with RESULT_OK, or the activity finishes with RESULT_CANCELED. Lifecycle, back-key, drawer
 * and activity-result events are forwarded to the list viewer and the drawer toggle.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rartool.superextract.R;

public class Browse extends AppCompatActivity implements NavDrawer.Callback
{
  /**
   * Both flags are set once from the intent and are read by the list viewer; saveFile is tested
   * first everywhere, so it wins if both extras are true.
   */
  boolean browseForFolder,saveFile;
  String[] filter;
  BrowseFileListViewer listViewer;
  NavDrawer navDrawer;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate so it takes effect before any view is inflated.
    SystemF.setTheme(this,1);
    super.onCreate(savedInstanceState);

    Intent intent=getIntent();
    // Folders only.
    browseForFolder=intent.getBooleanExtra("browseflonly",false);
    saveFile=intent.getBooleanExtra("browsesavefile",false);
    filter=intent.getStringArrayExtra("browseflt");

    navDrawer=new NavDrawer(this);
    int cview;
    if (saveFile)
      cview=R.layout.activity_browse_save;
    else
      cview=browseForFolder ? R.layout.activity_browse_folder:R.layout.activity_browse_file;
    // The drawer wraps the chosen layout; init runs only after setContentView, once the drawer's
    // views exist.
    setContentView(navDrawer.getContentView(cview));
    navDrawer.init();
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.browse_toolbar);
    setSupportActionBar(toolbar);
    ActionBar ab=getSupportActionBar();
    ab.setHomeButtonEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);
    
    listViewer=new BrowseFileListViewer(this,this);
    String InitDir;
    // On recreation the directory comes from the "CurDir" key written in onSaveInstanceState; the
    // save-name box is filled from the "fname" extra only on first creation.
    if (savedInstanceState!=null)
    {
      InitDir=savedInstanceState.getString("CurDir");
      listViewer.setState(savedInstanceState);
    }
    else
    {
      InitDir=intent.getStringExtra("browsesrc");
      if (saveFile)
      {
        String FileName=intent.getStringExtra("fname");
        EditText xname=(EditText)findViewById(R.id.browse_savename);
        xname.setText(FileName);
      }
    }
    // An empty start directory falls back to the root.
    if (InitDir.isEmpty())
      InitDir="/";

    // A trailing slash is trimmed except on the root, so "/sdcard/" becomes "/sdcard" while "/"
    // stays as is.
    if (InitDir.endsWith("/") && InitDir.length()>1)
      InitDir=InitDir.substring(0,InitDir.length()-1);
    
    // The caller may pass a title string resource id; otherwise the generic browse title is used.
    setTitle(intent.getIntExtra("browsetitle",R.string.browse_common));
    listViewer.curDir=InitDir;
    listViewer.readFiles();
  }
  
  @Override
  public void onBackPressed()
  {
    // Back closes an open drawer first, then steps back through the viewer's history, and finishes
    // the activity only when the history has no existing directory left.
    if (navDrawer.isOpen())
      navDrawer.close();
    else
      // Default action is app closing, not expected from Browse.
      if (!listViewer.historyBack())
        super.onBackPressed();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saved together with the viewer's own state so onCreate can restore both.
    outState.putString("CurDir",listViewer.curDir);
    listViewer.saveState(outState);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    listViewer.activityPaused();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    listViewer.activityResumed();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) 
  {
    super.onPostCreate(savedInstanceState);
    // Syncing after restore makes the drawer indicator match whether the drawer was left open.
    navDrawer.mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) 
  {
    super.onConfigurationChanged(newConfig);
    navDrawer.mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Pass the event to ActionBarDrawerToggle, if it returns
    // true, then it has handled the app icon touch event
    if (navDrawer.mDrawerToggle.onOptionsItemSelected(item))
      return true;
    return true;
  }
  
  /**
   * The folder-only button returns the current directory passed through PathF.addEndSlash, unlike
   * btnok_clicked, which returns curDir without it.
   */
  public void btnfolderonly_clicked(View v) 
  {
    Intent iret=new Intent();
    iret.putExtra("browseres", PathF.addEndSlash(listViewer.curDir));
    setResult(RESULT_OK, iret);
    finish();
  }

  /**
   * In save mode the result is the current directory joined with the typed name, which may be
   * empty; otherwise it is the bare current directory.
   */
  public void btnok_clicked(View v) 
  {
    Intent iret=new Intent();
    if (saveFile)
    {
      EditText xname=(EditText)findViewById(R.id.browse_savename);
      String savename=xname.getText().toString();
      iret.putExtra("browseres",PathF.addEndSlash(listViewer.curDir)+savename);
    }
    else
      iret.putExtra("browseres",listViewer.curDir);
    setResult(RESULT_OK,iret);
    finish();
  }
  
  public void btnhelp_clicked(View v) 
  {
    Intent intent=new Intent(this,Help.class);
    // Topic choice follows the same priority as the layout: save, then folder, then file.
    intent.putExtra("helptopic",saveFile ? "save_file.html":browseForFolder ? "browse_for_folder.html":"browse_for_file.html");
    startActivity(intent);
  }
  
  public void btncancel_clicked(View v) 
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 19 creates the named folder, rereads the list and moves the selection to it; request
    // 30 opens an archive at the given path when "arcname" is present, otherwise it changes to the
    // folder.
    switch (requestCode)
    {
      case 19: // New folder request.
        if (resultCode==RESULT_OK)
        {
          String NewName=data.getStringExtra("foldername");
          NewFolder.createFileFolder(this,NewName);
          listViewer.readFiles();
          listViewer.goTo(NewName);
        }
        break;
      case 30: // Change folder request.
        if (resultCode==RESULT_OK)
        {
          String ArcName=data.getStringExtra("arcname");
          String FileName=data.getStringExtra("foldername");
          if (ArcName!=null)
            listViewer.openArchive(ArcName,FileName);
          else
            listViewer.changeDir(FileName);
        }
        break;
    }
  }

  @Override
  public void navigationEvent(int group,int child,String value)
  {
    // Drawer picks are handled entirely by the list viewer.
    listViewer.navigationEvent(group,child,value);
  }
}
