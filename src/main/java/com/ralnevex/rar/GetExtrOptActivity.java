/*
 * Presents a dialog of extraction options: a destination path, an overwrite mode and four
 * checkboxes, which go back to the caller as result intent extras. The caller passes "destpath",
 * "arcname", "appendname" and "curdir" extras. The destination can be typed with folder
 * autocomplete, picked from a popup of proposed paths, or chosen in a folder browser; the last two
 * return through onActivityResult. Defaults live in shared preferences under the KEY_ constants:
 * restoreSavedSettings loads them into the controls at creation, btnsave_clicked writes them, and
 * the static readSavedSettings fills a RarJni.LibCmdData from the same keys.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class GetExtrOptActivity extends AppCompatActivity {

  /**
   * These keys are shared by btnsave_clicked and readSavedSettings, so renaming one orphans values
   * already stored under the old name.
   */
  static final String KEY_OVR_MODE="extrovrmode";
  static final String KEY_KEEP_BROKEN="extrkeepbroken";
  static final String KEY_DISPEXT="extrdispextr";
  static final String KEY_SUBFOLDERS="extrsubfolders";
  static final String KEY_NO_PATH="extrnopath";                                       

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate and setContentView so that the inflated views
    // pick it up.
    SystemF.setTheme(this, 2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_getextropt);

    // On first launch there is no bundle and pathType keeps its default of 0.
    if (savedInstanceState !=null)
      pathType=savedInstanceState.getInt("pathType");

    final Intent intent=getIntent();
    EditText destpath_etxt=(EditText)findViewById(R.id.getextr_destpath);
    // Appending to the empty field leaves the cursor after the passed path.
    destpath_etxt.append(intent.getStringExtra("destpath"));

    // Disable the "Extract each archive to its own subfolder" option 
    // if an archive name was passed.
    String arcname=intent.getStringExtra("arcname");
    // The caller must supply "arcname", even as an empty string, because a missing extra would be
    // null here and isEmpty would throw.
    if (!arcname.isEmpty())
    {
      CheckBox arctosubfolders_ckb=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
      arctosubfolders_ckb.setEnabled(false);
    }

    // Suggestions are built from the path just placed in the field, so this must follow the
    // append. Saved defaults then override the layout's checkbox states, including the checked
    // state of a subfolder box that was just disabled.
    setDestPathAutocomplete();
    restoreSavedSettings();
  }
    
  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putInt("pathType", pathType);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean returncode=true; 
    // The action bar's up arrow cancels exactly like the Cancel button.
    if (item.getItemId() == android.R.id.home) {
      setResult(RESULT_CANCELED);
      finish();
    } else
      returncode=super.onOptionsItemSelected(item);
    return returncode;
  }

  /**
   * Fills the field's dropdown with at most 17 sorted subfolder paths, taken from the folder left
   * after PathF.removeNameFromPath strips the last name from the current text. An empty result
   * falls back to "/".
   */
  private void setDestPathAutocomplete() 
  {
    AutoCompleteTextView destpath_actv=(AutoCompleteTextView)findViewById(R.id.getextr_destpath);
    String prevPath=destpath_actv.getText().toString();
    prevPath=PathF.removeNameFromPath(prevPath);
    if (prevPath.isEmpty())
      prevPath="/";
    List <String> list = new ArrayList<String>();

    // Build the list of subfolders for current destination folder for prompt completion.
    // Get subfolders of the current folder. If there are none, get subfolders of its
    // parent folder.               

    File flist[]=new File(prevPath).listFiles();
    // listFiles returns null when the path is not a readable directory, so one more level is
    // stripped and listed instead.
    if (flist==null)
    {
      prevPath=PathF.removeNameFromPath(prevPath);
      if (prevPath.isEmpty())
        prevPath="/";
      flist=new File(prevPath).listFiles();
    }
    if (flist!=null)
      for (File file:flist) 
        if (file.isDirectory())
        {
          String newPath=PathF.addEndSlash(prevPath)+file.getName();
          list.add(newPath);
          // The size is checked after adding, so the list can hold 17 entries. They are taken in
          // listFiles order, so sorting afterwards does not make them the alphabetically first
          // ones.
          if (list.size()>16)
           break;
        }
    // Load the combined list into auto-complete list.
    Collections.sort(list);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_dropdown_item_1line, list);
    destpath_actv.setAdapter(adapter);
  }
  
  
  /**
   * Collects proposed destinations into an insertion-ordered map from path to icon: history first,
   * then the default folder, the caller's curdir and the card path, each with and without
   * appendname. Putting a path that is already present keeps its first position but replaces its
   * icon. For example, a history entry equal to curdir stays among the history items but shows the
   * folder icon.
   */
  public void btndestpath_clicked(View view)
  // Open the history popup list.
  {
    SharedPreferences sp=SystemF.getSharedPref();

    Intent intent=getIntent();
    String arcname=intent.getStringExtra("appendname");
    String curdir=intent.getStringExtra("curdir");
    String sdcardPath=ExternalCard.getPath(!ExternalCard.isEntireCardWritable()); // May return null
    String initextrfolder=sp.getString("prefs_def_extr_folder", SettingsActivity.getInitExtrFolder());
    
    ArrayList <String>histlist=SystemF.prefStringsRead(sp, "ExtrPathHistory");
    LinkedHashMap <String,Integer> mixlist=new LinkedHashMap<String, Integer>();

    // Merge the history list with folders, put the merged list in mixlist
    for (String prevpath:histlist)
      mixlist.put(prevpath, R.drawable.ic_small_history);

    // Put default extraction folder to history, if "Never" option is not selected.
    if (!initextrfolder.isEmpty() && !sp.getString("prefs_def_extr_mode", "").equals("Never"))
    {
      mixlist.put(PathF.addEndSlash(initextrfolder)+arcname, R.drawable.ic_small_defpath);
      mixlist.put(initextrfolder, R.drawable.ic_small_defpath);
    }

    mixlist.put(PathF.addEndSlash(curdir)+arcname, R.drawable.ic_small_folder_open);
    mixlist.put(curdir, R.drawable.ic_small_folder_open);
    if (sdcardPath!=null)
    {
      mixlist.put(PathF.addEndSlash(sdcardPath)+arcname, R.drawable.ic_small_sdcard);
      mixlist.put(sdcardPath, R.drawable.ic_small_sdcard);
    }

    EditText destpath_etxt=(EditText)findViewById(R.id.getextr_destpath);
    // Only an exact string match is dropped, so "/a/b" and "/a/b/" count as different paths.
    mixlist.remove(destpath_etxt.getText().toString());
    
    Intent popup_intent=new Intent(this, PopupList.class);
    // Both lists come from the same map, so index i in "strlist" and index i in "intlist" describe
    // the same entry.
    popup_intent.putStringArrayListExtra("strlist", new ArrayList<String>(mixlist.keySet()));
    popup_intent.putIntegerArrayListExtra("intlist", new ArrayList<Integer>(mixlist.values()));
    popup_intent.putExtra("popuptitle", StrF.st(R.string.proposed_paths));

    popup_intent.putExtra("helptopic", "extract_proposed_paths.html");
    startActivityForResult(popup_intent, ACTRES_POPUP);
  }


  private int pathType;

  /**
   * The chosen folder returns under ACTRES_BROWSE in the "browseres" extra.
   */
  public void btnbrowse_clicked(View view)
  // Browse button. Open folder browser.
  {
    Intent browse_intent=new Intent(this, Browse.class);
    browse_intent.putExtra("browseflonly", true);
    browse_intent.putExtra("browsetitle", R.string.browse_for_folder);

    EditText destpath_etxt=(EditText)findViewById(R.id.getextr_destpath);
    String browsesrc=destpath_etxt.getText().toString();

    // Try to set source path as the current browse source.
    // If it does not exists, remove trailing path components up until
    // we find the most nested existing path.             
    while (browsesrc.length()>1)
    {
      File destFolderFile=new File(browsesrc);
      if (destFolderFile.exists())
        break;
      browsesrc=PathF.removeNameFromPath(browsesrc);
    }
    browse_intent.putExtra("browsesrc", browsesrc);
    startActivityForResult(browse_intent, ACTRES_BROWSE);
  }
  

  public void btnok_clicked(View view)
  // Ok button tapped. Add fields into intent, return it as the result.
  //    Close the activity.
  {
    Intent intent=new Intent();
    EditText destpath_etxt=(EditText)findViewById(R.id.getextr_destpath);
    String destpath=destpath_etxt.getText().toString();
    String curdir=getIntent().getStringExtra("curdir");
    // A relative entry is joined onto the caller's curdir, so "out" typed with curdir "/data" is
    // returned under "/data" as ".../out".
    if (!PathF.isFullPath(destpath))
      destpath=PathF.addEndSlash(curdir)+destpath;
    intent.putExtra("destpath", destpath);

    SharedPreferences sp=SystemF.getSharedPref();
    // History is recorded unless the preference is turned off, and it is on by default.
    if (sp.getBoolean("prefs_extr_folder_history", true))
      SystemF.prefStringsAppend("ExtrPathHistory", destpath, 3);

    // The overwrite choice is sent as a character code: 'Y' when overwrite-all is checked, 'N'
    // when skip is checked, and '?' otherwise. restoreSavedSettings and readSavedSettings use the
    // same encoding.
    int ovrmode='?';
    RadioButton overwr_chosen_rb=(RadioButton)findViewById(R.id.getextr_overwrite_all);
    if (overwr_chosen_rb.isChecked())
      ovrmode='Y';
    overwr_chosen_rb=(RadioButton)findViewById(R.id.getextr_overwrite_skip);
    if (overwr_chosen_rb.isChecked())
      ovrmode='N';
    intent.putExtra("ovrmode", ovrmode);
   
    CheckBox keep_broken_extracted_chosen_cb=(CheckBox)findViewById(R.id.getextr_keepbroken);
    intent.putExtra("keepbrk", keep_broken_extracted_chosen_cb.isChecked());

    CheckBox extract_without_paths_chosen_cb=(CheckBox)findViewById(R.id.getextr_nopath);
    intent.putExtra("nopath", extract_without_paths_chosen_cb.isChecked());

    CheckBox arctosubfolders_chosen_cb=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
    intent.putExtra("arctosubf", arctosubfolders_chosen_cb.isChecked());

    CheckBox displayextr_chosen_cb=(CheckBox)findViewById(R.id.getextr_displextracted);
    intent.putExtra("dispextr", displayextr_chosen_cb.isChecked());
    
    setResult(RESULT_OK, intent);
    finish();
  }


  public void btnsave_clicked(View view)
  // Apply the extraction options and save them as default.
  {
    SharedPreferences.Editor ed=SystemF.getSharedPref().edit();

    int ovrmode='?';
    RadioButton overwr_chosen_rb=(RadioButton)findViewById(R.id.getextr_overwrite_all);
    if (overwr_chosen_rb.isChecked())
      ovrmode='Y';
    overwr_chosen_rb=(RadioButton)findViewById(R.id.getextr_overwrite_skip);
    if (overwr_chosen_rb.isChecked())
      ovrmode='N';
    ed.putInt(KEY_OVR_MODE, ovrmode);

    CheckBox keep_broken_extracted_chosen_cb=(CheckBox)findViewById(R.id.getextr_keepbroken);
    ed.putBoolean(KEY_KEEP_BROKEN, keep_broken_extracted_chosen_cb.isChecked());
    
    CheckBox extract_without_paths_chosen_cb=(CheckBox)findViewById(R.id.getextr_nopath);
    ed.putBoolean(KEY_NO_PATH, extract_without_paths_chosen_cb.isChecked());

    CheckBox arctosubfolders_chosen_cb=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
    // The subfolder default is stored only when the box is enabled, so a dialog opened for one
    // named archive leaves the saved value as it was.
    if (arctosubfolders_chosen_cb.isEnabled())
      ed.putBoolean(KEY_SUBFOLDERS, arctosubfolders_chosen_cb.isChecked());

    CheckBox displayextr_chosen_cb=(CheckBox)findViewById(R.id.getextr_displextracted);
    ed.putBoolean(KEY_DISPEXT, displayextr_chosen_cb.isChecked());
    
    // apply commits in the background without blocking the UI thread.
    ed.apply();

    Toast toast=Toast.makeText(this, R.string.saved_as_default, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    toast.show();
  }

  
  /**
   * When nothing has been saved, the defaults are '?', false, false, false and true for
   * display-extracted. Being static, it can fill LibCmdData without this dialog being open.
   */
  public static void readSavedSettings(RarJni.LibCmdData libCmdData)
  // Read options from shared preferences
  {
    SharedPreferences sp=SystemF.getSharedPref();
    libCmdData.overwriteMode=sp.getInt(KEY_OVR_MODE,'?');
    libCmdData.keepBroken=sp.getBoolean(KEY_KEEP_BROKEN, false);
    libCmdData.noPath=sp.getBoolean(KEY_NO_PATH, false);
    libCmdData.arcToSubfolders=sp.getBoolean(KEY_SUBFOLDERS, false);
    libCmdData.displayExtracted=sp.getBoolean(KEY_DISPEXT, true);
  }


  private void restoreSavedSettings()
  // Read previously saved settings from default shared preferences,
  //    and restore options selections on the dialog.
  {
    RarJni.LibCmdData libcmddata=new RarJni.LibCmdData();
    readSavedSettings(libcmddata);
   
    // Restore overwrite radiobuttons
    RadioGroup overwr_grp=(RadioGroup)findViewById(R.id.getextr_overwrite_group);
    // With '?' neither call runs, so the group keeps the selection defined in the layout.
    if (libcmddata.overwriteMode=='Y')
      overwr_grp.check(R.id.getextr_overwrite_all);
    if (libcmddata.overwriteMode=='N')
      overwr_grp.check(R.id.getextr_overwrite_skip);

    // Restore other checkboxes
    CheckBox keep_broken_extracted_cb=(CheckBox)findViewById(R.id.getextr_keepbroken);
    keep_broken_extracted_cb.setChecked(libcmddata.keepBroken);

    CheckBox extract_without_paths_cb=(CheckBox)findViewById(R.id.getextr_nopath);
    extract_without_paths_cb.setChecked(libcmddata.noPath);
 
    CheckBox use_arcnames_as_subfolder_names_cb=(CheckBox)findViewById(R.id.getextr_arctosubfolders);
    use_arcnames_as_subfolder_names_cb.setChecked(libcmddata.arcToSubfolders);

    CheckBox displayextracted_cb=(CheckBox)findViewById(R.id.getextr_displextracted);
    displayextracted_cb.setChecked(libcmddata.displayExtracted);
  }
  

  public void btnhelp_clicked(View view)
  {
    Intent intent=new Intent(this, Help.class);
    intent.putExtra("helptopic", "extract_options.html");
    startActivity(intent);
  }
  

  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }
  

  /** Results of called activities */                          
  protected final static int ACTRES_POPUP=36;
  /**
   * The two request codes only need to differ from each other so onActivityResult can tell the
   * results apart.
   */
  protected final static int ACTRES_BROWSE=3;
  

  @Override
  public void onActivityResult(int request, int result, Intent intent)
  // Called when activities called from this activity are finished.
  {
    super.onActivityResult(request, result, intent);
    switch (request) {
      case ACTRES_POPUP: // Result from the selection from a popup list
        if (result==RESULT_OK) {
          String resstr=intent.getStringExtra("resstr");
          EditText destpath_etxt=(EditText)findViewById(R.id.getextr_destpath);
          // Clearing the field and then appending replaces its text and leaves the cursor at the
          // end.
          destpath_etxt.setText("");
          destpath_etxt.append(resstr);
        }
        break;

      case ACTRES_BROWSE: // Result from the Browse activity
        if (result==RESULT_OK) {
          String browseresult=intent.getStringExtra("browseres");
          AutoCompleteTextView dest_actv=(AutoCompleteTextView)findViewById(R.id.getextr_destpath);
          // After the text is set, setDestPathAutocomplete rebuilds the suggestions from the new
          // path.
          dest_actv.setAdapter(null);  // Don't show list when setting text
          dest_actv.setText(browseresult);
          dest_actv.setSelection(dest_actv.getText().length());
          setDestPathAutocomplete();
        }
        break;

    }
  }
}
