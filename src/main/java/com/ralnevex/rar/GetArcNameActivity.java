/*
 * Collects the options for a new archive and returns them as result extras. onCreate loads the
 * default profile into opt and fills the general page from it. The advanced page lives in a
 * fragment whose view appears only later, so format-dependent states are applied in onPostCreate.
 * OK reads both pages into opt and finishes with RESULT_OK, while Save reads them into a separate
 * object stored as the default profile. Password and Browse run as child activities whose results
 * come back through onActivityResult.
 */
package com.ralnevex.rar;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.util.Arrays;

// Add dialog: archive name, format, options, password and the advanced page. The result holds
// the extras CmdAdd.doOptAdd reads.
public class GetArcNameActivity extends AppCompatActivity
{
  static final String DEFAULT_NAME_MASK="yyyymmddhhmmss";

  /**
   * Option set shared by the profile loader, readControls and the profile saver; btnok_clicked
   * copies its fields into the result extras one by one.
   */
  public static class ArchivingOptions
  {
    int arcFormat; // 0 RAR, 1 ZIP.
    boolean rar4,delFiles,solid;
    /**
     * Position in the compression spinner, as readControls stores it.
     */
    int compMethod=3;
    int dictSize; // Bytes, 0 for the default of the free memory.
    int recoverySize; // Percent.
    long volSize;
    boolean volPause;
    int recVolNum;
    boolean testArchived,blake2,showTime,genArcName;
    String arcNameMask=DEFAULT_NAME_MASK;
    GetArcAdvancedFragment.DictRange dictRange=new GetArcAdvancedFragment.DictRange();
  }

  ArchivingOptions opt=new ArchivingOptions();
  private GetArcAdvancedFragment advFragment;
  private String helpTopic="arcopt_general.html";
  private boolean advancedShown;
  /**
   * Kept as chars so it can be zeroed when replaced; it and pswOptions go through the saved state
   * on rotation.
   */
  private char[] password;
  private String pswOptions;

  private static final int ACTRES_PASSWORD=1;
  private static final int ACTRES_BROWSE=2;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and setContentView so the inflated views use it.
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    // The options are set before the advanced page reads them.
    ProfilesAdd.loadDefaultProfile(opt);
    setContentView(R.layout.activity_get_arc_name);

    Intent intent=getIntent();
    if (savedInstanceState==null)
    {
      String[] selNames=intent.getStringArrayExtra("selnames");
      String name;
      // One selected name other than "*" gives the archive name from that entry's name passed
      // through setExt with null. Otherwise the destination folder's last name is used, so
      // destpath "/sdcard/Docs/" gives "Docs".
      if (selNames.length==1 && !PathF.pointToName(selNames[0]).equals("*"))
        name=PathF.setExt(PathF.pointToName(selNames[0]),null);
      else
        name=PathF.pointToName(PathF.removeEndSlash(intent.getStringExtra("destpath")));
      ((EditText)findViewById(R.id.getarc_arcname)).append(name);
    }
    else
    {
      // After recreation the name field keeps its text through its own view state, so only these
      // fields are restored.
      advancedShown=savedInstanceState.getBoolean("advancedShown");
      password=savedInstanceState.getCharArray("password");
      pswOptions=savedInstanceState.getString("pswOptions");
    }

    RadioGroup fmtGroup=(RadioGroup)findViewById(R.id.getarc_format);
    // A nonzero arcFormat checks ZIP; otherwise rar4 chooses between RAR4 and RAR.
    fmtGroup.check(opt.arcFormat!=0 ? R.id.getarc_fmt_zip:opt.rar4 ? R.id.getarc_fmt_rar4:R.id.getarc_fmt_rar);
    ((CheckBox)findViewById(R.id.getarc_delfiles)).setChecked(opt.delFiles);
    ((CheckBox)findViewById(R.id.getarc_solid)).setChecked(opt.solid);
    ((CheckBox)findViewById(R.id.getarc_testarchived)).setChecked(opt.testArchived);
    ((CheckBox)findViewById(R.id.getarc_blake2)).setChecked(opt.blake2);
    ((CheckBox)findViewById(R.id.getarc_showtime)).setChecked(opt.showTime);
    ((CheckBox)findViewById(R.id.getarc_genaname)).setChecked(opt.genArcName);
    ((EditText)findViewById(R.id.getarc_anamemask)).setText(opt.arcNameMask);
    // The listener is attached after the initial check, so that check does not call setFormatState
    // before the fragment has a view.
    fmtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group,int checkedId)
      {
        setFormatState();
      }
    });

    // The advanced page is a fragment, kept by the fragment manager through rotation.
    Fragment found=getFragmentManager().findFragmentByTag("advanced");
    // After rotation the fragment manager has already restored the page; adding another would put
    // a second one in the container.
    if (found!=null)
      advFragment=(GetArcAdvancedFragment)found;
    else
    {
      advFragment=new GetArcAdvancedFragment();
      // commit runs later, so the fragment's view is not available during onCreate.
      getFragmentManager().beginTransaction().add(R.id.getarc_advanced_page,advFragment,"advanced").commit();
    }
    setPasswordState();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    // The fragment's view exists from here on.
    setFormatState();
    showPage(advancedShown);
  }

  @Override
  protected void onSaveInstanceState(Bundle state)
  {
    super.onSaveInstanceState(state);
    state.putBoolean("advancedShown",advancedShown);
    state.putCharArray("password",password);
    state.putString("pswOptions",pswOptions);
  }

  /** Called by the advanced page when it is shown. */
  void setHelpTopic(String topic)
  {
    helpTopic=topic;
  }

  private void showPage(boolean advanced)
  {
    // The tab of the page on screen is disabled, so only the other tab can be pressed.
    advancedShown=advanced;
    findViewById(R.id.getarc_general_page).setVisibility(advanced ? View.GONE:View.VISIBLE);
    findViewById(R.id.getarc_advanced_page).setVisibility(advanced ? View.VISIBLE:View.GONE);
    findViewById(R.id.getarc_tab_general).setEnabled(advanced);
    findViewById(R.id.getarc_tab_advanced).setEnabled(!advanced);
    if (!advanced)
      setHelpTopic("arcopt_general.html");
    // The fragment's menu items are shown only with the advanced page.
    advFragment.setMenuVisibility(advanced);
  }

  public void btngeneral_clicked(View view)
  {
    showPage(false);
  }

  public void btnadvanced_clicked(View view)
  {
    showPage(true);
  }

  private boolean isRar()
  {
    // Any state but ZIP checked counts as RAR, including RAR4 and no button checked.
    return ((RadioGroup)findViewById(R.id.getarc_format)).getCheckedRadioButtonId()!=R.id.getarc_fmt_zip;
  }

  // Solid archiving, BLAKE2 and the advanced volume and recovery options exist in RAR only.
  private void setFormatState()
  {
    boolean rar=isRar();
    findViewById(R.id.getarc_solid).setEnabled(rar);
    findViewById(R.id.getarc_blake2).setEnabled(rar);
    // The view is null until the fragment has created it, which is why onPostCreate calls this
    // again.
    View advView=advFragment.getView();
    if (advView!=null)
      GetArcAdvancedFragment.setControlState(advView,rar);
  }

  private void setPasswordState()
  {
    findViewById(R.id.getarc_pswstatus).setVisibility(password!=null ? View.VISIBLE:View.GONE);
  }

  /**
   * Empty or non-numeric text gives 0, while " 5 " gives 5 after trimming.
   */
  private static int parseInt(EditText et)
  {
    try
    {
      return Integer.parseInt(et.getText().toString().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  // Fills o from the controls of both pages.
  private void readControls(ArchivingOptions o)
  {
    o.arcFormat=isRar() ? 0:1;
    o.rar4=((RadioButton)findViewById(R.id.getarc_fmt_rar4)).isChecked();
    o.delFiles=((CheckBox)findViewById(R.id.getarc_delfiles)).isChecked();
    o.solid=((CheckBox)findViewById(R.id.getarc_solid)).isChecked();
    o.testArchived=((CheckBox)findViewById(R.id.getarc_testarchived)).isChecked();
    o.blake2=((CheckBox)findViewById(R.id.getarc_blake2)).isChecked();
    o.showTime=((CheckBox)findViewById(R.id.getarc_showtime)).isChecked();
    o.genArcName=((CheckBox)findViewById(R.id.getarc_genaname)).isChecked();
    o.arcNameMask=((EditText)findViewById(R.id.getarc_anamemask)).getText().toString();

    // Without the fragment's view, the advanced fields of o keep what they had; for opt these are
    // the profile values.
    View adv=advFragment.getView();
    if (adv==null)
      return;
    o.compMethod=((Spinner)adv.findViewById(R.id.getarc_compressionspinner)).getSelectedItemPosition();
    int dictPos=((Spinner)adv.findViewById(R.id.getarc_dictsizespinner)).getSelectedItemPosition();
    // Each spinner step doubles the smallest size, and no selection (-1) is taken as step 0. For
    // example, minDictMB 1 at position 3 gives 8 MB, which is 8388608 bytes.
    o.dictSize=(opt.dictRange.minDictMB<<Math.max(dictPos,0))*1024*1024;
    o.recoverySize=parseInt((EditText)adv.findViewById(R.id.getarc_recrecnum));
    // The size comes from the number field together with the unit spinner.
    o.volSize=VolumeSize.getVolSize((AutoCompleteTextView)adv.findViewById(R.id.getarc_volsize),
      (Spinner)adv.findViewById(R.id.getarc_volsizeitem));
    o.volPause=((CheckBox)adv.findViewById(R.id.getarc_volpause)).isChecked();
    o.recVolNum=parseInt((EditText)adv.findViewById(R.id.getarc_recvolnum));
  }

  public void btnbrowse_clicked(View view)
  {
    String name=((EditText)findViewById(R.id.getarc_arcname)).getText().toString();
    String src=getIntent().getStringExtra("destpath");
    // A full path in the name field moves the start folder of Browse to that path's folder.
    if (PathF.isFullPath(name))
    {
      src=PathF.removeNameFromPath(name);
      name=PathF.pointToName(name);
    }
    // A name without an extension gets one for the chosen format, so "backup" becomes "backup.rar"
    // for RAR; an empty name stays empty.
    if (PathF.getExt(name).isEmpty() && !name.isEmpty())
      name+=isRar() ? ".rar":".zip";
    Intent intent=new Intent(this,Browse.class);
    intent.putExtra("browsesavefile",true);
    intent.putExtra("browsetitle",R.string.save_file);
    intent.putExtra("browsesrc",src);
    intent.putExtra("fname",name);
    startActivityForResult(intent,ACTRES_BROWSE);
  }

  public void btnpassword_clicked(View view)
  {
    Intent intent=new Intent(this,GetPassword.class);
    intent.putExtra("cmdoptype",1);
    startActivityForResult(intent,ACTRES_PASSWORD);
  }

  public void btnok_clicked(View view)
  {
    readControls(opt);
    Intent intent=new Intent();
    intent.putExtra("arcname",((EditText)findViewById(R.id.getarc_arcname)).getText().toString().trim());
    intent.putExtra("arcfmt",opt.arcFormat);
    intent.putExtra("rar4",opt.rar4);
    intent.putExtra("separc",((CheckBox)findViewById(R.id.getarc_separc)).isChecked());
    intent.putExtra("delfiles",opt.delFiles);
    // The solid and BLAKE2 boxes are only disabled for ZIP and may still be checked, so they are
    // sent as false unless the format is RAR.
    intent.putExtra("solid",opt.arcFormat==0 && opt.solid);
    intent.putExtra("testarchived",opt.testArchived);
    intent.putExtra("useblake2",opt.arcFormat==0 && opt.blake2);
    intent.putExtra("showtime",opt.showTime);
    intent.putExtra("genaname",opt.genArcName);
    intent.putExtra("anamemask",opt.arcNameMask);
    intent.putExtra("compmethod",opt.compMethod);
    intent.putExtra("dictsize",opt.dictSize);
    intent.putExtra("rrsize",opt.recoverySize);
    intent.putExtra("volsize",opt.volSize);
    intent.putExtra("volpause",opt.volPause);
    intent.putExtra("recvolnum",opt.recVolNum);
    // Password extras are added only when a password was entered, so their absence means no
    // password.
    if (password!=null)
    {
      intent.putExtra("respsw",password);
      intent.putExtra("resstr",pswOptions);
    }
    setResult(RESULT_OK,intent);
    finish();
  }

  public void btnsave_clicked(View view)
  {
    // A separate object is filled, so saving the default leaves opt unchanged.
    ArchivingOptions o=new ArchivingOptions();
    readControls(o);
    ProfilesAdd.saveDefaultProfile(o);
    Toast toast=Toast.makeText(this,R.string.saved_as_default,Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
    toast.show();
  }

  public void btncancel_clicked(View view)
  {
    setResult(RESULT_CANCELED);
    finish();
  }

  public void btnhelp_clicked(View view)
  {
    Intent intent=new Intent(this,Help.class);
    intent.putExtra("helptopic",helpTopic);
    startActivity(intent);
  }

  @Override
  protected void onActivityResult(int request,int result,Intent data)
  {
    super.onActivityResult(request,result,data);
    // A cancelled child activity, or one without data, leaves the dialog as it was.
    if (result!=RESULT_OK || data==null)
      return;
    switch (request)
    {
      case ACTRES_PASSWORD:
        // The previous password is overwritten with zero chars before the reference is dropped.
        if (password!=null)
          Arrays.fill(password,(char)0);
        password=data.getCharArrayExtra("respsw");
        // An empty password counts as none and hides the password status view.
        if (password!=null && password.length==0)
          password=null;
        pswOptions=data.getStringExtra("resstr");
        setPasswordState();
        break;
      case ACTRES_BROWSE:
        EditText et=(EditText)findViewById(R.id.getarc_arcname);
        // Clearing first makes the Browse result replace the whole name.
        et.setText("");
        et.append(data.getStringExtra("browseres"));
        break;
    }
  }
}
