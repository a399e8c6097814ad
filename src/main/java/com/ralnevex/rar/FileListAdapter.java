/*
 * Builds each row of a list from the owning FileListBase, reading its fileList on every call, and
 * sends icon clicks back to toggleSelection.
 */
package com.ralnevex.rar;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.text.DateFormat;
import java.util.Date;

// Rows of the file list: icon, name, size and date, selection mark. It shows the list's current
// fileList, so a new list needs only notifyDataSetChanged.
public class FileListAdapter extends BaseAdapter
{
  private final FileListBase list;
  private final DateFormat dateFormat=DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);

  FileListAdapter(FileListBase list)
  {
    this.list=list;
  }

  @Override
  public int getCount()
  {
    // A list that has not been read yet has no fileList and shows no rows.
    return list.fileList==null ? 0:list.fileList.size();
  }

  @Override
  public Object getItem(int position)
  {
    return list.fileList.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position,View convertView,ViewGroup parent)
  {
    if (convertView==null)
      convertView=LayoutInflater.from(list.hostActivity).inflate(R.layout.listitem_file,parent,false);
    final ListItem item=list.fileList.get(position);

    ImageView icon=(ImageView)convertView.findViewById(R.id.listitem_icon);
    icon.setImageResource(GetIcon.getInstance().getIcon(item));
    // Recycled rows are reused for any entry, so the listener is set or cleared on every call;
    // only non-dummy entries of the main list are selectable.
    if (list.mainList && !item.isDummy())
      icon.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          list.toggleSelection(item);
        }
      });
    else
    {
      icon.setOnClickListener(null);
      // Setting a null listener still leaves the view clickable, so clicking is turned off to let
      // the touch reach the row.
      icon.setClickable(false);
    }

    ((TextView)convertView.findViewById(R.id.listitem_name)).setText(item.name);

    // Folders get no size and a zero mtime gets no date. A file with both shows its size, three
    // spaces and the date, and an empty text hides the view.
    String info="";
    if (!item.isDummy())
    {
      if (!item.dir)
        info=Formatter.formatFileSize(list.hostActivity,item.size);
      if (item.mtime!=0)
        info+=(info.isEmpty() ? "":"   ")+dateFormat.format(new Date(item.mtime));
    }
    TextView infoView=(TextView)convertView.findViewById(R.id.listitem_info);
    infoView.setText(info);
    infoView.setVisibility(info.isEmpty() ? View.GONE:View.VISIBLE);

    convertView.findViewById(R.id.listitem_mark).setVisibility(item.selected ? View.VISIBLE:View.GONE);
    // Color 0 is transparent, which clears the selection color a recycled row may carry.
    convertView.setBackgroundColor(item.selected ? GetIcon.getInstance().getSelectedColor():0);
    return convertView;
  }
}
