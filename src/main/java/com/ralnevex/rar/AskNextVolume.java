/*
 * Shows the archive volume name passed in the "arcname" extra in an editable box and returns the
 * user's choice through the "resstr" extra: "C" for cancel, or "Y" followed by the name in the box
 * for OK. The browse button opens Browse at the current name's folder, filtered by its extension,
 * and the picked path replaces the box text.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.rartool.superextract.R;

public class AskNextVolume extends AppCompatActivity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_next_volume);
  
    Intent intent = getIntent();
    String arcname=intent.getStringExtra("arcname");

    EditText edBox=(EditText)findViewById(R.id.asknextvol_name);
    edBox.append(arcname);
  }

  /**
   * Every choice returns RESULT_OK, so callers tell the choices apart by the first character of
   * "resstr", not by the result code.
   */
  private void done(String message)
  {
    Intent intent=new Intent();
    intent.putExtra("resstr",message);
    setResult(RESULT_OK,intent);
    finish();
  }
  public void btncancel_clicked(View view)
  {
    done("C");
  }
  public void btnok_clicked(View view)
  {
    String newname=((EditText)findViewById(R.id.asknextvol_name)).getText().toString();
    done("Y"+newname);
  }
  public void btnbrowse_clicked(View view)
  {
    Intent intent = new Intent(this, Browse.class);

    intent.putExtra("browseflonly",false);
    intent.putExtra("browsetitle",R.string.browse_for_archive);

    String curnamestr=((EditText)findViewById(R.id.asknextvol_name)).getText().toString();
    // When no folder can be taken from the typed name, browsing starts at the root "/".
    String defpath=PathF.removeNameFromPath(curnamestr);
    if (defpath.isEmpty())
      defpath="/";

    intent.putExtra("browsesrc", defpath);

    String []flt=new String[1];
    // Passes a single filter built as a dot plus the current name's extension.
    flt[0]="."+PathF.getExt(curnamestr);
    intent.putExtra("browseflt", flt);
    // Request code 3 must match the case handled in onActivityResult.
    startActivityForResult(intent, 3);
  }
  public void onActivityResult(int request, int result, Intent data)
  {
    super.onActivityResult(request,result,data);     
    switch (request)
    {
      case 3: // "Browse".
        if (result==RESULT_OK) 
        {
          String fileName = data.getStringExtra("browseres");
          EditText edBox=((EditText)findViewById(R.id.asknextvol_name));
          edBox.setText(fileName);
          // Puts the cursor after the picked path so the user can keep typing.
          edBox.setSelection(edBox.getText().length());
        }
        break;
    }
  }
}
