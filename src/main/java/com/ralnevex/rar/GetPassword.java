package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.util.Arrays;

/**
 * Password prompt. "cmdoptype" 2: asked by a running command ("pswtype", "arcname", "fname"), the
 * user may keep the password for all archives for a time. Another value: the password of an
 * archive being created, with a confirmation and the file name encryption option.
 * Returns "resstr" ("Y", with "H" added when names are to be encrypted), "respsw" (char[]) and
 * "resrempsw" (minutes to remember, 0 for none).
 */
public class GetPassword extends AppCompatActivity {
  private static final int[] rememberMinutes={0,5,30,60};
  boolean askCmd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SystemF.setTheme(this,2);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_password);
    setTitle(R.string.bck_psw_title);

    Intent intent=getIntent();
    askCmd=intent.getIntExtra("cmdoptype",1)==2;
    String arcName=intent.getStringExtra("arcname");
    String name=intent.getStringExtra("fname");
    if (name==null || name.isEmpty())
      name=arcName;
    ((TextView)findViewById(R.id.getpsw_name)).setText(name);
    if (askCmd) {
      int pswType=intent.getIntExtra("pswtype",0);
      if (pswType==Def.UIPASSWORD_TYPE.UIPASSWORD_FILE.ordinal())
        ((TextView)findViewById(R.id.getpsw_prompt)).setText(R.string.bck_psw_file);
      if (pswType==Def.UIPASSWORD_TYPE.UIPASSWORD_ARCHIVE.ordinal())
        ((TextView)findViewById(R.id.getpsw_prompt)).setText(R.string.bck_psw_archive);
    } else {
      findViewById(R.id.getpsw_addpanel).setVisibility(View.VISIBLE);
      findViewById(R.id.getpsw_rememberpanel).setVisibility(View.GONE);
    }
  }

  private static char[] getChars(EditText box) {
    Editable text=box.getText();
    char[] chars=new char[text.length()];
    text.getChars(0,chars.length,chars,0);
    return chars;
  }

  public void btnok_clicked(View view) {
    char[] psw=getChars((EditText)findViewById(R.id.getpsw_password));
    String resStr="Y";
    int remember=0;
    if (askCmd)
      remember=rememberMinutes[((Spinner)findViewById(R.id.getpsw_remember)).getSelectedItemPosition()];
    else {
      char[] confirm=getChars((EditText)findViewById(R.id.getpsw_confirm));
      boolean same=Arrays.equals(psw,confirm);
      Arrays.fill(confirm,(char)0);
      if (!same) {
        Arrays.fill(psw,(char)0);
        Toast.makeText(this,R.string.bck_psw_mismatch,Toast.LENGTH_SHORT).show();
        return;
      }
      if (((CheckBox)findViewById(R.id.getpsw_encnames)).isChecked())
        resStr+="H";
    }
    Intent intent=new Intent();
    intent.putExtra("resstr",resStr);
    intent.putExtra("respsw",psw);
    intent.putExtra("resrempsw",remember);
    setResult(RESULT_OK,intent);
    finish();
  }

  public void btncancel_clicked(View view) {
    setResult(RESULT_CANCELED);
    finish();
  }
}
