package com.ralnevex.rar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rartool.superextract.R;

// Message and question dialogs. The arguments are kept in a Bundle, so the dialog survives
// rotation, and the click goes to the hosting activity.
public class DlgFragment extends DialogFragment implements DialogInterface.OnClickListener
{
  interface DlgCallback
  {
    void onDlgClick(int dialogId,int which);
  }

  /** Message with the OK button. */
  static void infoMsg(Activity a,int titleRes,String msg,int dialogId)
  {
    show(a,titleRes,msg,dialogId,false,false);
  }

  /** Yes/No question. */
  static void askMsg(Activity a,int titleRes,String msg,int dialogId)
  {
    show(a,titleRes,msg,dialogId,true,false);
  }

  /**
   * Yes/No question answered as a command result: the activity's Advert.onResult gets
   * onCommandResult(requestCode, RESULT_OK or RESULT_CANCELED, null).
   */
  static void askCommand(Activity a,int titleRes,String msg,int requestCode)
  {
    show(a,titleRes,msg,requestCode,true,true);
  }

  private static void show(Activity a,int titleRes,String msg,int dialogId,boolean ask,boolean cmdResult)
  {
    if (a==null || a.isFinishing())
      return;
    Bundle args=new Bundle();
    args.putInt("title",titleRes);
    args.putString("msg",msg);
    args.putInt("id",dialogId);
    args.putBoolean("ask",ask);
    args.putBoolean("cmdresult",cmdResult);
    DlgFragment dlg=new DlgFragment();
    dlg.setArguments(args);
    // State loss is allowed: the engine may report while the activity is being paused.
    a.getFragmentManager().beginTransaction().add(dlg,"dlg"+dialogId).commitAllowingStateLoss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Bundle args=getArguments();
    AlertDialog.Builder b=new AlertDialog.Builder(getActivity());
    int title=args.getInt("title");
    if (title!=0)
      b.setTitle(title);
    b.setMessage(args.getString("msg"));
    if (args.getBoolean("ask"))
    {
      b.setPositiveButton(R.string.yes,this);
      b.setNegativeButton(R.string.cmd_no,this);
    }
    else
      b.setPositiveButton(android.R.string.ok,this);
    return b.create();
  }

  @Override
  public void onClick(DialogInterface dialog,int which)
  {
    report(which);
  }

  // Back or a touch outside counts as the negative answer, so a waiting caller always hears back.
  @Override
  public void onCancel(DialogInterface dialog)
  {
    super.onCancel(dialog);
    report(DialogInterface.BUTTON_NEGATIVE);
  }

  private void report(int which)
  {
    Activity a=getActivity();
    Bundle args=getArguments();
    int id=args.getInt("id");
    if (args.getBoolean("cmdresult"))
    {
      if (a instanceof Advert.onResult)
        ((Advert.onResult)a).onCommandResult(id,
          which==DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK:Activity.RESULT_CANCELED,null);
    }
    else
      if (a instanceof DlgCallback)
        ((DlgCallback)a).onDlgClick(id,which);
  }
}
