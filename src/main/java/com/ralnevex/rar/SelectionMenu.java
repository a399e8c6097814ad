package com.ralnevex.rar;

import java.util.regex.Pattern;

// Selection of list entries by wildcard masks.
public class SelectionMenu
{
  // Selects or unselects the entries matching mask, which may hold several masks separated by
  // ';' or ','. '*' stands for any characters, '?' for one; case is ignored.
  public static void maskSelect(FileListViewer viewer,String mask,boolean select)
  {
    if (mask==null)
      return;
    String[] masks=mask.split("[;,]");
    for (ListItem item : viewer.fileList)
      if (!item.isDummy())
        for (String m : masks)
          if (!m.trim().isEmpty() && matchMask(item.name,m.trim()))
          {
            item.selected=select;
            break;
          }
    ((FileListAdapter)viewer.listView.getAdapter()).notifyDataSetChanged();
    if (viewer.isAnythingSelected())
      viewer.status.setSelected();
    else
      viewer.setStatus();
  }

  public static boolean matchMask(String name,String mask)
  {
    StringBuilder re=new StringBuilder();
    for (char c : mask.toCharArray())
      if (c=='*')
        re.append(".*");
      else
        if (c=='?')
          re.append('.');
        else
          re.append(Pattern.quote(String.valueOf(c)));
    return Pattern.compile(re.toString(),Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE|Pattern.DOTALL).matcher(name).matches();
  }
}
