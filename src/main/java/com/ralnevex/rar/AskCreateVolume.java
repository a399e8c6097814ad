/*
 * Dialog activity that asks for a volume path and size, prefilled from the arcname and volsize
 * extras, and returns the answer in a resstr extra. A browse button opens the folder picker with
 * request code 3 and keeps the typed file name under the folder that is chosen.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.rartool.superextract.R;

public class AskCreateVolume extends AppCompatActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ask_create_volume);

    Intent intent=getIntent();

    String arcName = intent.getStringExtra("arcname");
    EditText EditName=(EditText)findViewById(R.id.askcreatevol_name);
    // append, unlike setText, leaves the cursor after the prefilled name.
    EditName.append(arcName);

    AutoCompleteTextView VolsizeCombo=(AutoCompleteTextView)findViewById(R.id.askcreatevol_volsize);
    Spinner VolsizeItemCombo=(Spinner)findViewById(R.id.askcreatevol_volsizeitem);
    VolumeSize.fillVolSizeList(this,VolsizeCombo,VolsizeItemCombo);
    VolumeSize.fillVolItemList(this,VolsizeItemCombo);

    // A missing volsize extra gives 0.
    long volSize = intent.getLongExtra("volsize", 0L);
    VolumeSize.setVolSizeValue(VolsizeCombo,VolsizeItemCombo,volSize);
  }


  private void done(String result) {
    Intent intent = new Intent();
    intent.putExtra("resstr",result);
    setResult(RESULT_OK,intent);
    finish();
  }


  public void btncancel_clicked(View v) {
    // Cancel also returns RESULT_OK but with an empty resstr, so callers must test the string
    // rather than the result code.
    done("");
  }


  private void btnsuccess_clicked(boolean split_all) {
    // Success, Create button is selected.
    String name = ((EditText)findViewById(R.id.askcreatevol_name)).getText().toString();

    AutoCompleteTextView volSizeBox = (AutoCompleteTextView)findViewById(R.id.askcreatevol_volsize);
    Spinner volItemBox = (Spinner)findViewById(R.id.askcreatevol_volsizeitem);

    long volSize = VolumeSize.getVolSize(volSizeBox,volItemBox);

    // The result format is size|name, e.g. 104857600|/sdcard/a.rar; both branches of split_all add
    // an empty prefix as written, so both create buttons return the same string.
    done(((split_all) ? "" : "")+String.valueOf(volSize)+"|"+name);
  }


  public void btncreate_clicked(View v){
    btnsuccess_clicked(false);
  }


  public void btncreateall_clicked(View v){
    btnsuccess_clicked(true);
  }


  public void btnbrowse_clicked(View v) {
    Intent browseIntent=new Intent(this,Browse.class);
    browseIntent.putExtra("browseflonly",true);
    browseIntent.putExtra("browsetitle",R.string.browse_for_folder);
    EditText EditName=(EditText)findViewById(R.id.askcreatevol_name);
    String ArcName=EditName.getText().toString();
    // Browsing starts from the folder part of the typed name.
    String BrowseSrc=PathF.removeNameFromPath(ArcName);
    browseIntent.putExtra("browsesrc",BrowseSrc);
    startActivityForResult(browseIntent,3);
  }


  @Override
  public void onActivityResult(int requestCode,int resultCode,Intent data) {
    super.onActivityResult(requestCode,resultCode,data);

    switch (requestCode) {
      case 3: // Browse for path button.
        if (resultCode!=RESULT_OK)
          break;
        String BrowseRes=data.getStringExtra("browseres");
        // The new text is the chosen folder with an end slash, followed by what pointToName
        // returns for the typed name.
        BrowseRes=PathF.addEndSlash(BrowseRes);
        EditText EditName=(EditText)findViewById(R.id.askcreatevol_name);
        String ArcName=EditName.getText().toString();
        ArcName=PathF.pointToName(ArcName);
        EditName.setText(PathF.addEndSlash(BrowseRes)+ArcName);
        // Moves the cursor to the end, because setText resets it to the start.
        EditName.setSelection(EditName.getText().length());
        break;
    }
  }
}
