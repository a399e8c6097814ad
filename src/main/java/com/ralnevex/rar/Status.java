package com.ralnevex.rar;

import android.widget.TextView;

import com.rartool.superextract.R;

// Status line of the main list: the folder shown, or the number of selected entries.
public class Status
{
  private final FileListBase list;
  private String dirText="";

  Status(FileListBase list)
  {
    this.list=list;
  }

  // arcName is null outside of archives; path is the folder, inside an archive starting with '/'.
  public void setDir(String arcName,String path)
  {
    dirText=arcName==null ? path:arcName+path;
    show(dirText);
  }

  public void setSelected()
  {
    int count=0;
    if (list.fileList!=null)
      for (ListItem item : list.fileList)
        if (item.selected && !item.isDummy())
          count++;
    if (count==0)
      show(dirText);
    else
      show(String.format(StrF.st(R.string.flist_selected),count));
  }

  private void show(String text)
  {
    TextView view=(TextView)list.hostActivity.findViewById(R.id.mainlist_status);
    if (view!=null)
      view.setText(text);
  }
}
