package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.rartool.superextract.R;

// Repair command for the open archive or the first selected file on disk.
public class CmdRepair
{
  /** The answer comes to the activity's onCommandResult with request code 16. */
  public static void askRepair(Activity activity,FileListViewer viewer)
  {
    String arcName=getRepairName(viewer);
    if (arcName==null)
      Toast.makeText(activity,R.string.no_files_selected,Toast.LENGTH_SHORT).show();
    else
      DlgFragment.askCommand(activity,R.string.cmd_repair_title,
        String.format(StrF.st(R.string.cmd_repair_ask),PathF.pointToName(arcName)),16);
  }

  /** The repaired archive comes back as "arcname" with request code 17. */
  public static void doRepair(Activity activity,FileListViewer viewer)
  {
    String arcName=getRepairName(viewer);
    if (arcName==null)
      return;
    RarJni.LibCmdData data=new RarJni.LibCmdData();
    data.arcName=arcName;
    data.fileNames=new String[]{arcName};
    data.destPath=PathF.removeNameFromPath(arcName);

    Intent intent=new Intent(activity,BackgroundCommand.class);
    intent.putExtra("cmdoptype",6);
    intent.putExtra("cmddata",data);
    activity.startActivityForResult(intent,17);
  }

  private static String getRepairName(FileListViewer viewer)
  {
    if (viewer.arcMode)
      return viewer.getArcName();
    String[] selected=viewer.getSelected(false);
    return selected.length==0 ? null:selected[0];
  }
}
