/*
 * Shows the properties of an archive in a screen of its own. showInfo packs the archive name and
 * the ArcInfo filled by the library into the intent, and onCreate unpacks them and writes each
 * property into a labelled text view.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.io.Serializable;

// Properties of the open archive.
public class InfoArchive extends AppCompatActivity
{
  /** Filled by the library when an archive is opened as a folder. */
  public static class ArcInfo implements Serializable
  {
    public int arcFormat; // 0 RAR, 1 ZIP.
    public int version;   // RAR 4 or 5; 0 for ZIP.
    public int files,dirs;
    public long unpSize,packSize,arcSize;
    public boolean solid,encrypted,encryptedHeaders,volume,recovery,locked;
    public int volumeCount;
    public String comment;
  }

  /**
   * A null info shows nothing, so onCreate can read info without checking it for null.
   */
  public static void showInfo(Activity a,String arcName,ArcInfo info)
  {
    if (info==null)
      return;
    Intent intent=new Intent(a,InfoArchive.class);
    intent.putExtra("arcname",arcName);
    intent.putExtra("arcinfo",info);
    a.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    SystemF.setTheme(this,0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_archive);

    Intent intent=getIntent();
    String arcName=intent.getStringExtra("arcname");
    // ArcInfo implements Serializable, which is what lets the whole object travel as one intent
    // extra.
    ArcInfo info=(ArcInfo)intent.getSerializableExtra("arcinfo");
    setTitle(PathF.pointToName(arcName));

    // A format code other than 0 or 1 falls back to the upper-case extension, so "a.7z" shows
    // "7Z".
    String fmt=info.arcFormat==0 ? "RAR":info.arcFormat==1 ? "ZIP":PathF.getExt(arcName).toUpperCase();
    // Only RAR gets a version, giving "RAR 5"; a version of 0 leaves just "RAR".
    if (info.arcFormat==0 && info.version>0)
      fmt+=" "+info.version;
    setText(R.id.infoarc_name,arcName);
    setText(R.id.infoarc_format,fmt);
    setText(R.id.infoarc_files,StrF.spaceFormat(info.files));
    setText(R.id.infoarc_dirs,StrF.spaceFormat(info.dirs));
    setText(R.id.infoarc_unpsize,StrF.spaceFormat(info.unpSize));
    setText(R.id.infoarc_packsize,StrF.spaceFormat(info.packSize));
    setText(R.id.infoarc_arcsize,StrF.spaceFormat(info.arcSize));
    setText(R.id.infoarc_ratio,MixF.toPercentUnlim(info.packSize,info.unpSize)+"%");
    setText(R.id.infoarc_solid,yesNo(info.solid));
    // The archive counts as encrypted when either its data or its headers are, and encrypted
    // headers add a note, e.g. "Yes (headers)".
    String enc=yesNo(info.encrypted || info.encryptedHeaders);
    if (info.encryptedHeaders)
      enc+=" ("+StrF.st(R.string.cmd_info_headers)+")";
    setText(R.id.infoarc_encrypted,enc);
    // A multivolume archive shows its volume count; any other archive shows the "no" text.
    setText(R.id.infoarc_volumes,info.volume ? Integer.toString(info.volumeCount):yesNo(false));
    setText(R.id.infoarc_recovery,yesNo(info.recovery));
    setText(R.id.infoarc_locked,yesNo(info.locked));
    TextView comment=(TextView)findViewById(R.id.infoarc_comment);
    // The comment view is hidden when there is no comment, so it takes no room in the layout.
    if (info.comment!=null && !info.comment.isEmpty())
      comment.setText(info.comment);
    else
      comment.setVisibility(View.GONE);
  }

  private void setText(int id,String text)
  {
    ((TextView)findViewById(id)).setText(text);
  }

  private static String yesNo(boolean b)
  {
    return StrF.st(b ? R.string.yes:R.string.cmd_no);
  }

  public void btnclose_clicked(View view)
  {
    finish();
  }
}
