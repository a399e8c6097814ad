package com.ralnevex.rar;

import com.rartool.superextract.R;

// Icons of the file list entries, chosen by the entry type and file extension.
public class GetIcon
{
  private static GetIcon instance;
  private boolean lightTheme;
  private boolean backgroundDisabled;

  public static GetIcon getInstance()
  {
    if (instance==null)
    {
      instance=new GetIcon();
      instance.setConfig();
    }
    return instance;
  }

  // Reads the settings the list appearance depends on.
  public void setConfig()
  {
    lightTheme=SystemF.isLightTheme();
  }

  // Set while the activity is paused: no list work is done in the background then.
  public void setDisableBackground(boolean disable)
  {
    backgroundDisabled=disable;
  }

  // The settings may change with the recreated activity, so they are read again.
  public void onActivityRecreate()
  {
    setConfig();
  }

  // Background of a selected row, readable in both themes.
  public int getSelectedColor()
  {
    return lightTheme ? 0x402196f3:0x6064b5f6;
  }

  public int getIcon(ListItem item)
  {
    if (item.name.equals(".."))
      return R.drawable.ic_list_up;
    if (item.dir)
      return R.drawable.ic_list_folder;
    String ext=PathF.getExt(item.name).toLowerCase();
    if (ext.equals("rar") || ext.matches("r[0-9][0-9]") || ext.equals("rev"))
      return R.drawable.ic_list_rar;
    if (ext.equals("zip"))
      return R.drawable.ic_list_zip;
    if (PathF.isArcName(item.name))
      return R.drawable.ic_list_arc;
    if (ext.matches("jpg|jpeg|png|gif|bmp|webp"))
      return R.drawable.ic_list_image;
    if (ext.matches("txt|log|ini|cfg|xml|htm|html|csv|md|json"))
      return R.drawable.ic_list_text;
    return R.drawable.ic_list_file;
  }
}
