/*
 * Deletion takes two steps: askDelete shows a yes/no dialog, and once it is answered the caller
 * runs doDelete. doDelete starts BackgroundCommand with operation 4 on the given names.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.rartool.superextract.R;

// Delete command: files and folders on disk (arcName "") or entries inside the open archive.
public class CmdDelete
{
  /** The answer comes to MainActivity.onDlgClick as dialog 2. */
  public static void askDelete(Activity parent,String[] names)
  {
    if (names.length==0)
    {
      Toast.makeText(parent,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
      return;
    }
    String msg;
    // Several names give a count message; a single name of "*" gives the delete-all message;
    // otherwise the one name is shown.
    if (names.length>1)
      msg=String.format(StrF.st(R.string.cmd_delete_many),names.length);
    else
      if (PathF.pointToName(names[0]).equals("*"))
        msg=StrF.st(R.string.cmd_delete_all);
      else
        msg=String.format(StrF.st(R.string.cmd_delete_one),PathF.pointToName(names[0]));
    DlgFragment.askMsg(parent,R.string.cmd_delete_title,msg,2);
  }

  public static void doDelete(Activity parent,String arcName,String[] names)
  {
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.arcName=arcName;
    data.fileNames=names;

    Intent intent=new Intent(parent,BackgroundCommand.class);
    intent.putExtra("cmdoptype",4);
    intent.putExtra("cmddata",data);
    // The outcome returns to the caller with request code 7.
    parent.startActivityForResult(intent,7);
  }
}
