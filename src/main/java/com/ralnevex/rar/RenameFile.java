/*
 * Lets the user edit the last part of the path in the "fname" extra, then renames that file or
 * folder within its folder. On success, both paths go to the media scanner, and the new name and
 * path return with RESULT_OK. Cancel, or an unchanged name, returns RESULT_CANCELED.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rartool.superextract.R;

import java.io.File;

// Asks for a new name of the file or folder "fname" (full path) and renames it on disk. Returns
// "fname" (new name) and "destpath" (new full path).
public class RenameFile extends AppCompatActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Applies the small dialog theme before super.onCreate so the window is built with it.
    SystemF.setTheme(this,3);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_get_string);
    setTitle(R.string.flist_rename_title);
    TextView info=(TextView)findViewById(R.id.getstring_info);
    info.setText(R.string.rename_enter_name);
    // Fills the box only on first creation; after recreation the edit box keeps what the user
    // typed.
    if (savedInstanceState==null)
    {
      EditText str=(EditText)findViewById(R.id.getstring_string);
      str.append(PathF.pointToName(getIntent().getStringExtra("fname")));
    }
  }

  public void btnok_clicked(View view)
  {
    String srcPath=getIntent().getStringExtra("fname");
    String newName=((EditText)findViewById(R.id.getstring_string)).getText().toString().trim();
    // An empty name, or one with a slash, would not name an entry of this folder, so the user is
    // asked again.
    if (newName.isEmpty() || newName.contains("/"))
    {
      Toast.makeText(this,R.string.rename_enter_name,Toast.LENGTH_SHORT).show();
      return;
    }
    // For example, "/sdcard/a.txt" with the name "b.txt" gives "/sdcard/b.txt".
    String destPath=PathF.addEndSlash(PathF.removeNameFromPath(srcPath))+newName;
    // An unchanged name acts like Cancel.
    if (destPath.equals(srcPath))
    {
      btncancel_clicked(view);
      return;
    }
    File dest=new ExFile(destPath);
    // An existing target is never replaced.
    if (dest.exists())
    {
      Toast.makeText(this,String.format(StrF.st(R.string.flist_rename_exists),newName),Toast.LENGTH_SHORT).show();
      return;
    }
    if (!new ExFile(srcPath).renameTo(dest))
    {
      Toast.makeText(this,String.format(StrF.st(R.string.flist_rename_error),PathF.pointToName(srcPath)),Toast.LENGTH_SHORT).show();
      return;
    }
    // Scans the old and the new path so the media store drops one and adds the other.
    ScanMedia.scanMedia(new String[]{srcPath,destPath});

    Intent result=new Intent();
    result.putExtra("fname",newName);
    result.putExtra("destpath",destPath);
    setResult(Activity.RESULT_OK,result);
    finish();
  }

  public void btncancel_clicked(View view)
  {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }
}
