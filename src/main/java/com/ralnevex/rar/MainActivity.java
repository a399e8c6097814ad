/*
 * Hosts the main screen of an archive file manager. It builds the navigation drawer, the toolbar
 * and a FileListViewer. On a fresh start it decides from the launch intent what to show: files
 * sent by another app, a single file or folder to view, or the current directory. Menu commands
 * hand the current selection to command helpers, which start sub-activities or dialogs. Their
 * results return through onActivityResult or DlgFragment to onCommandResult and onDlgClick, keyed
 * by request or dialog id. The closeOnDone flag is set for sent files and kept across recreation;
 * it makes the activity finish once that quick command ends or is cancelled.
 */
package com.ralnevex.rar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements Advert.onResult, DlgFragment.DlgCallback, NavDrawer.Callback {

    /**
     * Holds the file list, the current folder, archive mode and the selection. Nearly every
     * handler below reads or changes state through this object.
     */
    FileListViewer listViewer;
    NavDrawer navDrawer;
    /**
     * Reads file names and paths passed in the launch intent. Its externalStartedTime field is
     * checked and cleared in onPause and onResume.
     */
    OpenExternalFile openExternal;
    Purchase purchase;
    /**
     * Counts back presses that stepped through history less than 2000 ms after the previous one.
     * Any slower press resets it to 0.
     */
    private int quickBackCount;
    private long prevBackTime;
    /**
     * Set when the activity was started with sent files. After the add or extract result arrives,
     * or the dialog is cancelled, the activity finishes. It is saved under "closeOnDone" so that
     * rotation does not lose it.
     */
    private boolean closeOnDone;

    static {
        // Runs once when the class is loaded. If the native library fails to load, only a flag is
        // set. onCreate then shows an error dialog, and dismissing it (dialog id 6) finishes the
        // activity.
        try {
            System.loadLibrary("ralnevex_rar");
        } catch (UnsatisfiedLinkError e) {
            App.ctx().libLoadError=true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate so that every view created afterwards
        // uses it.
        SystemF.setTheme(this,1);

        super.onCreate(savedInstanceState);

        // Close a launcher-started instance which is not the task root.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            // Nonzero flags together with MAIN and LAUNCHER mark a relaunch from the launcher onto
            // a task that already holds this activity. Finishing here keeps a second copy from
            // being stacked on top.
            if (intent.getFlags() != 0 && intentAction != null &&
                    intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Passing false keeps values the user has already set; only missing keys receive the XML
        // defaults.
        PreferenceManager.setDefaultValues(this,R.xml.preferences, false);

        purchase = new Purchase();
        purchase.init(this);

        // The drawer wraps the main layout, so it must exist before setContentView. It is
        // initialised only after the content view is in place.
        navDrawer = new NavDrawer(this);

        setContentView(navDrawer.getContentView(R.layout.activity_main));
        navDrawer.init();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The home button enabled here is handled by the drawer toggle in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        FavoritesAdd.initFavList();

        // Icon settings are read here and read again after returning from settings (request 21).
        GetIcon.getInstance().setConfig();

        openExternal = new OpenExternalFile(this);
        listViewer = new FileListViewer(this, openExternal);

        // When the library failed to load, the launch intent is ignored and the file list is never
        // read.
        if (App.ctx().libLoadError) {
            DlgFragment.infoMsg(this, R.string.error_title, StrF.st(R.string.error_rarlib_load), 6);
        } else if (savedInstanceState == null) {
            // An intent relaunched from recents still carries its original extras. Ignoring it
            // prevents an old send or view request from running a second time.
            boolean ignoreLaunchIntent = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) !=0;
            String[] sentFiles = ignoreLaunchIntent ? null:openExternal.getSentFiles();
            if (sentFiles != null && sentFiles.length>0) {
                // The folder holding the first sent file becomes the default location for a new
                // archive.
                String arcPath = PathF.removeNameFromPath(sentFiles[0]);

                // The list moves to that folder only if it is writable; otherwise the current
                // directory is read as it is.
                if (SystemF.isPathWritable(arcPath)) {
                    listViewer.changeDir(arcPath);
                } else {
                    listViewer.readFiles();
                }

                // The sent files are fixed as the selection that the command below uses as input.
                listViewer.setFixedSelection(sentFiles);

                // Quick action: close the application after extracting or adding.
                closeOnDone = true;

                // Exactly one archive name is offered for extraction. Anything else, including two
                // or more archives, is offered for adding to a new archive in arcPath.
                if (sentFiles.length==1 && PathF.isArcName(sentFiles[0])) {
                    CmdExtract.getExtrOpt(this,"",sentFiles);
                } else {
                    CmdAdd.getArcName(this,sentFiles,arcPath);
                }
            } else {
                // Without sent files, the intent may name one path to view. A folder is opened
                // directly; anything else is opened as an archive.
                String filePath = ignoreLaunchIntent ? null : openExternal.getNameToView();
                if (filePath != null) {
                    if (new File(filePath).isDirectory()) {
                        listViewer.changeDir(PathF.removeEndSlash(filePath));
                    } else {
                        listViewer.openArchive(filePath, "");
                        listViewer.processingExternalOpen = true;
                    }
                } else {
                    listViewer.readFiles();
                }
            }
        } else {
            // After recreation, state comes from the bundle instead of the intent, so a sent-files
            // command is not started again. These keys must match what onSaveInstanceState writes.
            listViewer.setState(savedInstanceState);
            openExternal.setState(savedInstanceState);
            closeOnDone = savedInstanceState.getBoolean("closeOnDone");
        }
    }

    @Override public void onBackPressed()
    {
        // Back first closes an open drawer, then steps back through folder history. Only when the
        // history is exhausted does the activity close. Example: four presses, each within 2 s of
        // the last. The first three step back, with counts 0, 1 and 2. The fourth finds no
        // history, and since 2 > 1 it shows the long-press hint.
        if (navDrawer.isOpen()) {
            navDrawer.close();
        } else {
            if (listViewer.historyBack()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - prevBackTime < 2000) {
                    quickBackCount++;
                } else {
                    quickBackCount = 0;
                }
                prevBackTime = currentTime;
            } else {
                if (quickBackCount > 1) {
                    Hints.showHint(R.string.hint_long_back_close, Hints.HINT_LONG_PRESS_TO_CLOSE, 5);
                }
                // Cached archive passwords are cleared before leaving, both here and on a
                // long-press exit.
                PasswordCache.getInstance().reset();
                super.onBackPressed();
            }
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        listViewer.activityPaused();
        GetIcon.getInstance().setDisableBackground(true);

        // When the activity is finishing, the viewer's historyAdd runs before the activity goes
        // away.
        if (isFinishing()) {
            listViewer.historyAdd();
        }

        // externalStartedTime is kept only if this pause came within 1000 ms of starting an
        // external app. Otherwise it is cleared, so the next resume does not count it.
        if (openExternal.externalStartedTime!=0 && System.currentTimeMillis()-openExternal.externalStartedTime > 1000) {
            openExternal.externalStartedTime=0;
        }
    }


    @Override public void onResume()
    {
        super.onResume();
        listViewer.activityResumed();

        openExternal.deleteOld();

        // A return more than 5 s after an external open started shows one interstitial, then
        // clears the timestamp. Example: started at t, paused at t+300 ms (kept), resumed at t+8
        // s, so the ad is shown.
        if (openExternal.externalStartedTime!=0 && System.currentTimeMillis()-openExternal.externalStartedTime > 5*1000) {
            Advert.getInstance().doInterstitial(this,0,0,null);
            openExternal.externalStartedTime=0;
        }

        // Background icon loading stays disabled from onPause until this point.
        GetIcon.getInstance().setDisableBackground(false);
        Advert.getInstance().load();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();

        // purchase is still null when onCreate finished early for a duplicate launcher instance,
        // yet onDestroy runs anyway.
        if (purchase!=null)
            purchase.close(this);
    }

    @Override public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        // Back is consumed and tracked so that a long press can be detected. A short press then
        // reaches onBackPressed through the default key-up handling, while a long press goes to
        // onKeyLongPress instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyLongPress(int keyCode,KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A long back press skips the folder history and exits at once.
            PasswordCache.getInstance().reset();
            finish();
            return true;
        } else
            return super.onKeyLongPress(keyCode, event);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main,menu);
        return true;
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restoration makes the drawer indicator match whether the drawer is
        // open or closed.
        navDrawer.mDrawerToggle.syncState();
    }

    @Override public void recreate()
    {
        // The icon loader is notified before recreation, which the return from settings (request
        // 21) triggers.
        GetIcon.getInstance().onActivityRecreate();
        super.recreate();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        navDrawer.mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle gets each item first; when it consumes the home button, nothing else
        // runs. Commands are ignored until the viewer has a file list. Every path reports the item
        // as handled.
        if (!navDrawer.mDrawerToggle.onOptionsItemSelected(item)) {
            super.onOptionsItemSelected(item);
            if (listViewer.fileList != null) {
                switch (item.getItemId()) {
                    case R.id.maincmd_add:
                        // Adding is refused while an archive is open.
                        if (listViewer.arcMode) {
                            Toast.makeText(this, R.string.close_arcmode, Toast.LENGTH_SHORT).show();
                        } else {
                            // autoSelectAll prepares the selection before getSelected reads it.
                            // Add and info pass false, while extract and test pass true.
                            listViewer.autoSelectAll(false);
                            CmdAdd.getArcName(this, listViewer.getSelected(true), listViewer.getDir());
                        }
                        break;
                    case R.id.maincmd_extract:
                        listViewer.autoSelectAll(true);
                        // Extract, test and delete pass arcMode to getSelected. Add, send and disk
                        // file info pass fixed values.
                        CmdExtract.getExtrOpt(this, listViewer.getArcName(), listViewer.getSelected(listViewer.arcMode));
                        break;
                    case R.id.maincmd_delete:
                        // This format check applies only in archive mode. Outside archive mode,
                        // only write access to the current folder decides.
                        if (listViewer.arcMode && listViewer.arcInfo.arcFormat!=0 && listViewer.arcInfo.arcFormat!=1) {
                            // Only RAR and ZIP archives can be modified.
                            DlgFragment.infoMsg(this,R.string.warning,StrF.st(R.string.error_rar_zip_only),4);
                        } else {
                            // In archive mode the archive path is checked for write access,
                            // otherwise the current folder. The answer to askDelete's dialog comes
                            // back to onDlgClick as dialog id 2.
                            String pathForWriting = listViewer.arcMode ? listViewer.getArcName() : listViewer.curDir;
                            if (ExternalCard.isPathWritableInfo(this,pathForWriting))
                                CmdDelete.askDelete(this, listViewer.getSelected(listViewer.arcMode));
                        }
                        break;
                    case R.id.maincmd_test:
                        listViewer.autoSelectAll(true);
                        // Test reuses the extraction path with an empty destination and null
                        // options. Its result is handled as request 6.
                        CmdExtract.doOptExtract(this, listViewer.getArcName(), "", listViewer.getSelected(listViewer.arcMode), null);
                        break;
                    case R.id.maincmd_repair:
                        if (listViewer.arcMode && listViewer.arcInfo.arcFormat!=0 && listViewer.arcInfo.arcFormat!=1) {
                            DlgFragment.infoMsg(this,R.string.warning,StrF.st(R.string.error_rar_zip_only),4);
                        } else {
                            CmdRepair.askRepair(this, listViewer);
                        }
                        break;
                    case R.id.maincmd_benchmark:
                        {
                            // The benchmark runs in BackgroundCommand with empty command data and
                            // operation type 7. onCommandResult has no case for request 18.
                            RarJni.LibCmdData cmdData = new RarJni.LibCmdData();
                            Intent intent = new Intent(this, BackgroundCommand.class);
                            intent.putExtra("cmdoptype", 7);
                            intent.putExtra("cmddata", cmdData);
                            startActivityForResult(intent, 18);
                        }
                        break;
                    case R.id.maincmd_send:
                        listViewer.openExternal.sendFiles(listViewer.getArcName(), listViewer.getArcDir(), listViewer.getSelected(false));
                        break;
                    case R.id.maincmd_info:
                        if (listViewer.arcMode) {
                            InfoArchive.showInfo(this, listViewer.getArcName(), listViewer.arcInfo);
                        } else {
                            listViewer.autoSelectAll(false);
                            InfoFiles.showInfo(this, listViewer.getSelected(false));
                        }
                        break;
                    case R.id.maincmd_removeads:
                        StringBuilder errorMsg=new StringBuilder();
                        String err=StrF.st(R.string.purchase_failed);
                        // makePurchase can put a reason into errorMsg, which is placed before the
                        // localized failure text. Example: "Service unavailable" and "Purchase
                        // failed" give "Service unavailable. Purchase failed.".
                        if (!purchase.makePurchase(this, errorMsg))
                        {
                            if (errorMsg.length()>0)
                                err=errorMsg + ". " + err + ".";
                            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.maincmd_settings:
                        Intent intent = new Intent(this, SettingsActivity.class);
                        startActivityForResult(intent, 21);
                        break;
                    case R.id.maincmd_help:
                        Intent helpIntent = new Intent(this, Help.class);
                        helpIntent.putExtra("helptopic","contents.html");
                        startActivity(helpIntent);
                        break;
                }
            }
            return true;
        }
        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The remove-ads item is hidden when ads are already disabled or the purchase service is
        // unavailable.
        if (Advert.getInstance().areAdsDisabled() || !purchase.isServiceAvailable())
            menu.findItem(R.id.maincmd_removeads).setVisible(false);
        return true;
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // These keys are read back in onCreate when savedInstanceState is not null.
        listViewer.saveState(savedInstanceState);
        openExternal.saveState(savedInstanceState);
        savedInstanceState.putBoolean("closeOnDone",closeOnDone);
    }

    @Override protected void onActivityResult(int requestCode,int result,Intent data)
    {
        super.onActivityResult(requestCode,result,data);

        // ExFile sees each result first. Only results it does not handle reach onCommandResult.
        if (!ExFile.onActivityResult(this, requestCode, result, data))
            onCommandResult(requestCode,result,data);
    }

    /**
     * Dispatches by request code. Several cases first offer an interstitial on success. When
     * doInterstitial returns true, the usual refresh and selection are skipped here.
     */
    @Override public void onCommandResult(int requestCode,int result,Intent data)
    {
        switch(requestCode)
        {
            case 1: // Add to archive.
                if (result==RESULT_OK) {
                    // File watching is stopped before each command that changes files. Requests 2
                    // and 16 and delete confirmation do the same.
                    listViewer.stopFileWatching();
                    CmdAdd.doOptAdd(this,listViewer,data);
                } else if (closeOnDone) {
                    finish();
                }
                listViewer.autoUnselectAll();
                break;
            case 2: // Extraction options.
                if (result==RESULT_OK)
                {
                    listViewer.stopFileWatching();
                    CmdExtract.doOptExtract(this, listViewer.getArcName(), listViewer.getArcDir(), listViewer.getSelected(listViewer.arcMode), data);
                } else if (closeOnDone)
                    finish();
                // fileList can be null here, unlike in case 1, so it is checked before
                // unselecting.
                if (listViewer.fileList!=null)
                    listViewer.autoUnselectAll();
                break;
            case 4: // Archive command done.
                if (result == RESULT_OK && Advert.getInstance().doInterstitial(this,requestCode,result,data)) {
                    // The list is updated after the ad is closed.
                } else {
                    // Read files so a newly created archive is displayed.
                    update(false,true);

                    if (result==RESULT_OK && data!=null) {
                        String arcPath = data.getStringExtra("arcname");
                        if (arcPath!=null) {
                            // A one-time notice appears when the new archive is in the external
                            // card's home folder and the card is not entirely writable.
                            if (!ExternalCard.isEntireCardWritable() && ExternalCard.isExtCardHomeFolder(arcPath))
                                OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);

                            // Select the archive.
                            String arcDir= PathF.removeNameFromPath(arcPath);
                            // The folder changes only when the archive lies elsewhere. The archive
                            // is then selected by its full path.
                            if (!arcDir.equals(listViewer.curDir)) {
                                // Changing directory if needed.
                                listViewer.changeDir(arcDir);
                            }
                            listViewer.goTo(arcPath);
                        }
                    }
                    // Reached only when no interstitial was shown, so a quick action finishes
                    // after the list is refreshed.
                    if (closeOnDone)
                        finish();
                }
                break;
            case 5: // After extracting
                // Without result data, the current folder is simply re-read.
                if (data!=null)
                {
                    if (result==RESULT_OK && Advert.getInstance().doInterstitial(this,requestCode,result,data)) {
                        // The list is updated after the ad is closed.
                        break;
                    } else {
                        String pathExtract = data.getStringExtra("destpath");
                        // The "dispextr" extra defaults to true, so the destination is shown
                        // unless the command says otherwise.
                        boolean displayExtracted = data.getBooleanExtra("dispextr", true);

                        if (pathExtract != null) {
                            if (!ExternalCard.isEntireCardWritable()) {
                                if (ExternalCard.isExtCardHomeFolder(pathExtract)) {
                                    OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);
                                }
                            }
                        }

                        if (displayExtracted && pathExtract != null) {
                            if (!pathExtract.equals(listViewer.curDir)) { // No message if we already are in destination folder.
                                if (!closeOnDone)
                                    Toast.makeText(this, String.format(StrF.st(R.string.open_extracted_folder), pathExtract), Toast.LENGTH_SHORT).show();
                            }
                            listViewer.changeDir(pathExtract);

                            String gotoFile = data.getStringExtra("gotoname");
                            // A "*" value is skipped. Any other value is reduced to its final name
                            // part before being selected.
                            if (gotoFile != null && !gotoFile.equals("*")) {
                                String fileName = PathF.pointToName(gotoFile);
                                listViewer.goTo(fileName);
                            }
                        } else {
                            // When the destination is not displayed, the current folder is re-read
                            // and the destination's own name is selected, if it is listed there.
                            update(true,false);
                            if (pathExtract != null)
                                listViewer.goTo(PathF.pointToName(pathExtract));
                        }
                    }
                }
                else
                    update(true,false);
                // Skipped only when an interstitial was shown above, because that branch breaks
                // out first.
                if (closeOnDone)
                    finish();
                break;
            case 6: // After test
                if (result==RESULT_OK && Advert.getInstance().doInterstitial(this,requestCode,result,data)) {
                    // Files are unselected after the ad is closed.
                } else {
                    listViewer.autoUnselectAll();
                }
                break;
            case 7:
                if (result==RESULT_OK && Advert.getInstance().doInterstitial(this,requestCode,result,data)) {
                    // The list is updated after the ad is closed.
                } else {
                    update(false,true);
                }
                break;
            case 8: // Viewing archive as folder
                if (result==RESULT_OK)
                    listViewer.openArchiveComplete(data);
                break;
            case 15: // Open external file.
                if (result==RESULT_OK)
                    openExternal.doOpen();
                break;
            case 16: // Repair confirmation.
                if (result==RESULT_OK) {
                    listViewer.stopFileWatching();
                    CmdRepair.doRepair(this, listViewer);
                } else
                    listViewer.autoUnselectAll();
                break;
            case 17:
                // The list is re-read and redrawn whatever the result was, before the archive path
                // is checked.
                update(true,true);
                if (result==RESULT_OK)
                {
                    String arcPath = data.getStringExtra("arcname");
                    if (arcPath!=null) {
                        if (!ExternalCard.isEntireCardWritable() && ExternalCard.isExtCardHomeFolder(arcPath))
                            OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);

                        // Select the archive.
                        String arcDir= PathF.removeNameFromPath(arcPath);
                        if (!arcDir.equals(listViewer.curDir)) {
                            // Changing directory if needed.
                            listViewer.changeDir(arcDir);
                        }
                        listViewer.goTo(arcPath);
                    }
                }
                break;
            case 19: // After making new folder
                if (result==RESULT_OK) {
                    String newFolder = data.getStringExtra("foldername");

                    // A folder is created on disk only outside archive mode. The list is refreshed
                    // and the new name selected either way.
                    if (!listViewer.arcMode)
                        NewFolder.createFileFolder(this,newFolder);

                    update(true,true);
                    listViewer.goTo(PathF.pointToName(newFolder));
                }
                break;
            case 20: // After renaming
                // The rename refresh and selection run only on success, and only when no
                // interstitial was shown.
                if (result==RESULT_OK && !Advert.getInstance().doInterstitial(this,requestCode,result,data)) {
                    String pathAfterRename=data.getStringExtra("destpath");
                    if (pathAfterRename != null && !ExternalCard.isEntireCardWritable() && ExternalCard.isExtCardHomeFolder(pathAfterRename))
                        OneTimeNotify.show(this, OneTimeNotify.MsgType.EXTERNAL_CARD);

                    update(false,true);
                    String newName = data.getStringExtra("fname");
                    if (newName!=null)
                        listViewer.goTo(newName);
                }
                break;
            case 21: // Return from settings
                // The list is refreshed and the activity recreated so that changed settings take
                // effect.
                listViewer.update(false,true);

                recreate();

                SharedPreferences sharedPref=SystemF.getSharedPref();

                // Turning a history option off clears the stored list by saving an empty one under
                // the same key.
                if (!sharedPref.getBoolean("prefs_archistory", true)) // Clear the archive history.
                {
                    ArrayList<String> histList = new ArrayList<>();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    SystemF.prefStringsSave(editor, "ArcHistory", histList);
                    editor.apply();
                }

                if (!sharedPref.getBoolean("prefs_extr_folder_history", true)) // Clear the Extr To folder history.
                {
                    ArrayList<String> dirList = new ArrayList<>();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    SystemF.prefStringsSave(editor, "ExtrPathHistory", dirList);
                    editor.apply();
                }

                GetIcon.getInstance().setConfig();
                break;
            case 22:
                if (result==RESULT_OK)
                {
                    // On success, the returned name is selected after refresh. On cancel, the
                    // selection is dropped.
                    String filesLeftWhenMove=data.getStringExtra("fname");
                    update(false,true);
                    listViewer.goTo(filesLeftWhenMove);
                } else {
                    listViewer.autoUnselectAll();
                }
                break;
            case 24:
                if (result==RESULT_OK)
                    openExternal.doSend(null);
                break;
            case 25:
                if (result==RESULT_OK)
                {
                    String files=data.getStringExtra("fname");
                    if (files!=null)
                    {
                        // The list is refreshed only when a name came back to select. The
                        // selection is dropped in every outcome.
                        listViewer.update(true,true);
                        listViewer.goTo(files);
                    }
                }
                listViewer.autoUnselectAll();
                break;
            case 27: // Go to selected folder.
                if (result==RESULT_OK)
                {
                    String destPath = data.getStringExtra("foldername");
                    if (destPath!=null)
                        listViewer.changeDir(destPath);
                }
                break;
            case 29: // After done on selection by mask.
                if (result==RESULT_OK)
                {
                    String resStr = data.getStringExtra("resstr");
                    // "maskselect" defaults to true when the extra is absent.
                    boolean sel = data.getBooleanExtra("maskselect",true);
                    SelectionMenu.maskSelect(listViewer, resStr, sel);
                }
                break;
            case 30: // Folder or archive selected.
                if (result==RESULT_OK)
                {
                    String arcPath = data.getStringExtra("arcname");
                    String destPath = data.getStringExtra("foldername");
                    // When an archive path is returned, the archive is opened at destPath;
                    // otherwise the list changes to destPath.
                    if (arcPath!=null)
                    {
                        listViewer.openArchive(arcPath,destPath);
                    }
                    else
                        listViewer.changeDir(destPath);
                }
                break;
            case 37: // Purchase result.
                if (result == RESULT_OK)
                {
                    Toast.makeText(this, R.string.purchase_completed, Toast.LENGTH_SHORT).show();

                    // The no-ads purchase is marked present in Advert after a successful purchase.
                    Advert.getInstance().purchase = Advert.PURCHASE_NOADS.PRESENT;
                }
                else
                {
                    String err=Purchase.getErrorStringFromIntent(data);
                    // An empty error string means there is nothing to show.
                    if (!err.isEmpty())
                        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override public void onDlgClick(int dialogId,int which)
    {
        // Only the positive button starts deletion; any other answer drops the selection.
        if (dialogId==2) // Ask delete.
        {
            if (which==DialogInterface.BUTTON_POSITIVE)
            {
                listViewer.stopFileWatching();
                CmdDelete.doDelete(this, listViewer.getArcName(), listViewer.getSelected(listViewer.arcMode));
            }
            else
                listViewer.autoUnselectAll();
        }
        // Dismissing the library error dialog closes the activity, since nothing can work without
        // the library.
        if (dialogId==6) // Library load error.
            finish();
    }

    // Re-read and redraw the file list.
    public void update(boolean needReadFiles,boolean recreateView)
    {
        listViewer.update(needReadFiles,recreateView);
    }

    @Override public void navigationEvent(int type, int id, String value) {
        // Drawer navigation events are passed to the viewer unchanged.
        listViewer.navigationEvent(type,id,value);
    }

}
