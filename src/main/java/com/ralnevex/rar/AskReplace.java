/*
 * Asks what to do with a file named in "fname" that is about to be written over, and returns the
 * answer in the "resstr" extra, always with RESULT_OK. The existing file's size and modified time
 * are read from disk. The incoming file's size and time come from the "fsize" and "fmtime" extras.
 * Each button finishes with one of the class's codes, and the rename answers append the new name
 * after "R". Setting "fnoren" turns off both rename buttons.
 */
package com.ralnevex.rar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class AskReplace extends AppCompatActivity
{
  /**
   * Answer codes placed in "resstr"; RENAME is a prefix, so "R" followed by "b.txt" returns
   * "Rb.txt".
   */
  public static final String REPLACE="Y";
  public static final String RENAME="R";
  public static final String REPLACE_ALL="AY";
  public static final String RENAME_AUTO="AR";
  public static final String SKIP="N";
  public static final String SKIP_ALL="AN";
  public static final String CANCEL="C";


  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,2);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_replace);
  
    Intent intent = getIntent();
    String fname=intent.getStringExtra("fname");
    // When true, only the rename and auto-rename controls are disabled; typing in the name box can
    // still yield a rename through the replace button.
    boolean noren=intent.getBooleanExtra("fnoren",false);
    if (noren)
    {
      ((TextView)findViewById(R.id.askreplace_rename)).setEnabled(false);
      ((TextView)findViewById(R.id.askreplace_renameauto)).setEnabled(false);
    }
    ((TextView)findViewById(R.id.askreplace_filename1)).append(fname);

    EditText edb=((EditText)findViewById(R.id.askreplace_filename2));
    edb.append(fname);

    // info1 stays empty when no file exists under that name.
    File file=new File(fname);
    String info1="";
    if (file.exists())
    {
      info1=file.length()+" "+StrF.st(R.string.bytes);

      Date date=new Date(file.lastModified());
      DateFormat df=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
      info1+=", "+StrF.st(R.string.modified_on)+" "+df.format(date);
    }
    ((TextView)findViewById(R.id.askreplace_info1)).setText(info1);

    String info2="";
    // A missing "fsize" extra reads as 0 and is shown as 0 bytes.
    long fsize=intent.getLongExtra("fsize",0);
    // Sizes out of this range are not shown.
    if (fsize<0x0FFFFFFFFFFFFFFFL)
      info2=fsize+" "+StrF.st(R.string.bytes);
    
    long fmtime=intent.getLongExtra("fmtime",0);
    // Zero means the incoming time is unknown, so no date is added.
    if (fmtime!=0)
    {
      // fmtime holds seconds, while Date expects milliseconds, hence the factor of 1000.
      Date date=new Date(fmtime*1000);
      DateFormat df=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
      info2+=", "+StrF.st(R.string.modified_on)+" "+df.format(date);
    }
      
    ((TextView)findViewById(R.id.askreplace_info2)).setText(info2);
  }

  private void done(String message)
  {
    Intent intent=new Intent();
    intent.putExtra("resstr",message);
    setResult(RESULT_OK,intent);
    finish();
  }
  public void btnskip_clicked(View view)
  {
    done(SKIP);
  }
  public void btnreplace_clicked(View view)
  {
    String newname=((EditText)findViewById(R.id.askreplace_filename2)).getText().toString();
    Intent intent = getIntent();
    String oldname=intent.getStringExtra("fname");
    // An edited name turns Replace into a rename, so changing "a.txt" to "b.txt" returns "Rb.txt"
    // instead of "Y".
    if (newname.equals(oldname))
      done(REPLACE);
    else
      done(RENAME+newname);
  }
  public void btnskipall_clicked(View view)
  {
    done(SKIP_ALL);
  }
  public void btnreplaceall_clicked(View view)
  {
    done(REPLACE_ALL);
  }
  public void btnrename_clicked(View view)
  {
    String newname=((EditText)findViewById(R.id.askreplace_filename2)).getText().toString();
    Intent intent = getIntent();
    String oldname=intent.getStringExtra("fname");
    // An unchanged name cannot be a rename, so a toast asks for a new name and the dialog stays
    // open.
    if (newname.equals(oldname))
      Toast.makeText(this,R.string.rename_enter_name,Toast.LENGTH_SHORT).show();
    else
      done(RENAME+newname);
  }
  public void btnrenameauto_clicked(View view)
  {
    done(RENAME_AUTO);
  }
  public void btncancel_clicked(View view)
  {
    done(CANCEL);
  }
  public void btnhelp_clicked(View view)
  {
    // Opens the help page on top of the dialog without finishing it, so no answer is returned yet.
    Intent intent = new Intent(this,Help.class);
    intent.putExtra("helptopic","ask_replace.html");
    startActivity(intent);
  }
}
