package com.ralnevex.rar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file which can also be written on a removable card that is read-only for the file system,
 * through the card folder access the user granted in the document tree dialog (App.extCardUri).
 */
public class ExFile extends File
{
  // Request codes of the access dialog; none of them is a command result of MainActivity.
  static final int REQUEST_FIRST=31;
  static final int REQUEST_LAST=36;

  public ExFile(String path)
  {
    super(path);
  }

  // True for a path on a removable card which can't be written, while no card access is granted.
  public static boolean requireElevation(String path)
  {
    return App.ctx().extCardUri==null && onRemovableCard(path) && !SystemF.isPathWritable(path);
  }

  // Asks the user to grant access to the card folder; the result comes to onActivityResult.
  public static void elevate(Activity a, int requestCode)
  {
    a.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
  }

  // Consumes the results of elevate (request codes 31 to 36) and keeps the granted folder.
  public static boolean onActivityResult(Activity a, int requestCode, int resultCode, Intent data)
  {
    if (requestCode<REQUEST_FIRST || requestCode>REQUEST_LAST)
      return false;
    if (resultCode==Activity.RESULT_OK && data!=null && data.getData()!=null)
    {
      Uri uri=data.getData();
      try
      {
        a.getContentResolver().takePersistableUriPermission(uri,
          Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (SecurityException e)
      {
        // The access then lasts until the device restarts.
      }
      App.ctx().extCardUri=uri;
    }
    return true;
  }

  @Override
  public boolean mkdir()
  {
    if (super.mkdir())
      return true;
    Uri parent=documentUri(getParent());
    try
    {
      return parent!=null && DocumentsContract.createDocument(App.ctx().getContentResolver(), parent,
        DocumentsContract.Document.MIME_TYPE_DIR, getName())!=null;
    } catch (Exception e)
    {
      return false;
    }
  }

  public static OutputStream getOutputStream(File f) throws IOException
  {
    try
    {
      return new FileOutputStream(f);
    } catch (IOException e)
    {
      Uri parent=documentUri(f.getParent());
      if (parent==null)
        throw e;
      ContentResolver cr=App.ctx().getContentResolver();
      Uri doc=f.exists() ? documentUri(f.getPath()):
        DocumentsContract.createDocument(cr, parent, "application/octet-stream", f.getName());
      OutputStream os=doc==null ? null:cr.openOutputStream(doc, "wt");
      if (os==null)
        throw e;
      return os;
    }
  }

  private static boolean onRemovableCard(String path)
  {
    String root=ExternalCard.removableRoot();
    path=PathF.removeEndSlash(path);
    return root!=null && (path.equals(root) || path.startsWith(root+"/"));
  }

  // Document of a path on the removable card within the granted folder, null when none applies.
  private static Uri documentUri(String path)
  {
    Uri tree=App.ctx().extCardUri;
    if (tree==null || path==null || Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP || !onRemovableCard(path))
      return null;
    String root=ExternalCard.removableRoot();
    path=PathF.removeEndSlash(path);
    // Document ids are "<volume>:<path from the card root>".
    String treeId=DocumentsContract.getTreeDocumentId(tree);
    String volume=treeId.substring(0,treeId.indexOf(':')+1);
    String rel=path.length()>root.length() ? path.substring(root.length()+1):"";
    return DocumentsContract.buildDocumentUriUsingTree(tree, volume+rel);
  }
}
