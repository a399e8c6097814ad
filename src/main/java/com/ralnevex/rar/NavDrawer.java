/*
 * Builds and runs a left navigation drawer: an expandable list with a commands group, a favorites
 * group and an optional history group, plus a toolbar menu above it. The activity first wraps its
 * own layout with getContentView and sets the result as its content, then calls init, which finds
 * the drawer views through the activity. Toolbar items and child clicks close the drawer and are
 * passed to the activity through Callback. Opening the drawer rebuilds the list from preferences
 * and favorites, and closing it stores which groups are expanded so the next rebuild can restore
 * them.
 */
package com.ralnevex.rar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rartool.superextract.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavDrawer
  {
  Activity activity;
  ExpandableListView expListView;
  ActionBarDrawerToggle mDrawerToggle;
  /**
   * Read once when the drawer is constructed and handed to every adapter fillList creates.
   */
  boolean lightTheme=SystemF.isLightTheme();
  /**
   * Holds Integer group constants in display order; fillList replaces both collections on each
   * call.
   */
  List groupList;
  /**
   * Maps each group constant to its list of display strings.
   */
  Map childList;
  /**
   * Group constants are also list positions, because history is optional but always last; the
   * adapter relies on this when it switches on a position.
   */
  public static final int GROUP_COMMANDS=0;
  public static final int GROUP_FAVORITES=1;
  public static final int GROUP_HISTORY=2;
  /**
   * Never put in groupList; only used as the group argument for toolbar events, where child is the
   * menu item id.
   */
  public static final int GROUP_TOOLBAR=3;
  /**
   * Child positions inside the commands group, in the order fillList adds them.
   */
  public static final int COMMAND_FAV_ADD=0;
  public static final int COMMAND_FAV_ORGANIZE=1;

  /**
   * The activity given to the constructor is cast to this in the click handlers, so it must
   * implement it. item is null for toolbar events.
   */
  interface Callback
  {
    public void navigationEvent(int group, int child, String item);
  }

  NavDrawer(Activity activity) {
    this.activity=activity;
  }

  /**
   * Inflates the drawer layout without a parent, empties its content frame and puts the res_id
   * layout inside it. The caller sets the returned root as its content view.
   */
  public View getContentView(int res_id)
  {
    LayoutInflater inflater = LayoutInflater.from(activity);
    View view = inflater.inflate(R.layout.navigation_drawer, null);
    FrameLayout contentFrame = (FrameLayout) view.findViewById(R.id.drawer_content_frame);
    contentFrame.removeAllViews();
    View contentView = inflater.inflate(res_id, null, false);
    contentFrame.addView(contentView);
    contentFrame.invalidate();
    return view;
  }

  /**
   * Must run after the view from getContentView is the activity's content, since all lookups go
   * through activity.findViewById. expListView is assigned first because fillList uses it.
   */
  public void init()
  {
    expListView = (ExpandableListView) activity.findViewById(R.id.left_drawer);
    Toolbar topMenu = (Toolbar) activity.findViewById(R.id.drawer_toolbar);
    topMenu.inflateMenu(R.menu.navpanel);
    final DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    topMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Help opens the navigation panel topic and leaves the drawer open.
        if (item.getItemId()==R.id.navpanel_help) {
          Intent i = new Intent(activity, Help.class);
          i.putExtra("helptopic", "navigation_panel.html");
          activity.startActivity(i);
        }
        else {
          drawerLayout.closeDrawer(Gravity.START);// Close drawer
          ((Callback)activity).navigationEvent(GROUP_TOOLBAR, item.getItemId(), null);// Notify the activity
        }
        return true;
      }
    });
    fillList();
    expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
    {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
      {
        // Fetches the adapter on each click because fillList installs a new one every time the
        // drawer opens.
        ExpandableListAdapter listAdapter = (ExpandableListAdapter) expListView.getExpandableListAdapter();
        String item = (String) listAdapter.getChild(groupPosition, childPosition);
        drawerLayout.closeDrawer(Gravity.START);// Close drawer
        ((Callback)activity).navigationEvent(groupPosition, childPosition, item);// Notify the activity
        return true;
      }
    });
    // On close the expanded groups are saved; on open the list is rebuilt so favorite and history
    // changes made meanwhile appear. Both also call invalidateOptionsMenu so the activity can redo
    // its menu.
    mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout,
      R.string.navpanel_open, R.string.navpanel_close) {
      @Override
      public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        activity.invalidateOptionsMenu();
        saveExpandedState();
      }
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.invalidateOptionsMenu();
        fillList();
      }
    };
    drawerLayout.setDrawerListener(mDrawerToggle);
  }

  /**
   * Looks up the drawer on each call instead of keeping a reference.
   */
  boolean isOpen()
  {
    DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
    return drawerLayout.isDrawerOpen(Gravity.START);
  }

  void close()
  {
    if (isOpen()) {
      DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  /**
   * With prefs_archistory false, groupList is [0, 1] and childList has no history key, so the
   * adapter shows two groups.
   */
  final void fillList() {
    SharedPreferences prefs = SystemF.getSharedPref();
    boolean active_arc_history = prefs.getBoolean("prefs_archistory", true);
    groupList = new ArrayList();        // preparing list data
    groupList.add(GROUP_COMMANDS);      // header
    groupList.add(GROUP_FAVORITES);     // header
    if (active_arc_history)
      groupList.add(GROUP_HISTORY);     // header
    childList = new LinkedHashMap();    // preparing child data
    List<String> list = new ArrayList();
    list.add(StrF.st(R.string.navmenu_fav_add));
    list.add(StrF.st(R.string.navmenu_fav_organize));
    childList.put(GROUP_COMMANDS, list);
    // The favorites list returned here becomes the group's child list as is.
    ArrayList FArchives = FavoritesAdd.getFavNames();
    childList.put(GROUP_FAVORITES, FArchives);
    if (active_arc_history) {
      // History holds paths; only the name part is shown. It is HTML-encoded because getChildView
      // renders through Html.fromHtml, so a name such as a&b.rar becomes a&amp;b.rar and still
      // displays as a&b.rar.
      ArrayList<String> history = SystemF.prefStringsRead(prefs, "ArcHistory");
      ArrayList<String> history_names = new ArrayList(history.size());
      for (String path: history)
        history_names.add(TextUtils.htmlEncode(PathF.pointToName(path)));
      childList.put(GROUP_HISTORY, history_names);
    }
    // A new adapter starts with every group collapsed, so setExpandedState must follow.
    final ExpandableListAdapter listAdapter=new ExpandableListAdapter(activity, groupList, childList, lightTheme);
    expListView.setAdapter(listAdapter);
    setExpandedState();
  }

  /**
   * Saves by position: 0 commands, 1 favorites, 2 history. The history flag is written only when
   * three groups exist, so an old value stays while history is off.
   */
  final void saveExpandedState()
  {
    SharedPreferences prefs = SystemF.getSharedPref();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("NavPanelExpCmd", expListView.isGroupExpanded(0));
    editor.putBoolean("NavPanelExpFav", expListView.isGroupExpanded(1));
    if (groupList.size() > 2)
      editor.putBoolean("NavPanelExpHst", expListView.isGroupExpanded(2));
    editor.apply();
  }

  /**
   * Defaults when nothing is saved: commands collapsed, favorites expanded, history collapsed.
   */
  private void setExpandedState()
  {
    SharedPreferences prefs = SystemF.getSharedPref();
    if (prefs.getBoolean("NavPanelExpCmd", false))
      expListView.expandGroup(0);
    if (prefs.getBoolean("NavPanelExpFav", true))
      expListView.expandGroup(1);
    if (groupList.size() > 2 && prefs.getBoolean("NavPanelExpHst", false))
      expListView.expandGroup(2);
  }

  /**
   * Stores the list and map it is given rather than copies, so it reads whatever fillList built.
   */
  public static class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List groupList;
    private Map childList;
    boolean lightTheme;

    public ExpandableListAdapter(Activity context, List groupList,
      Map childList, boolean isLightTheme) {
      this.context = context;
      this.childList = childList;
      this.groupList = groupList;
      this.lightTheme = isLightTheme;
    }

    /**
     * Turns the position into a group constant, then indexes that group's child list.
     */
    public Object getChild(int groupPosition, int childPosition) {
      return ((List) childList.get(groupList.get(groupPosition)))
        .get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    /**
     * Reuses convertView when given and otherwise inflates a child row. The icon is chosen by
     * group and the text is rendered as HTML.
     */
    public View getChildView(int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
      String item = (String) getChild(groupPosition, childPosition);
      LayoutInflater li = context.getLayoutInflater();
      if (convertView == null) {
        convertView = li.inflate(R.layout.navlist_child, parent, false);
      }
      // Stays 0 when groupPosition matches none of the cases.
      int icon_id=0;
      switch (groupPosition) {
        case NavDrawer.GROUP_COMMANDS:
          // The first command row gets the add icon; every other command row gets the edit icon.
          if (childPosition == NavDrawer.COMMAND_FAV_ADD)
            icon_id = R.drawable.ic_small_additem;
          else
            icon_id = R.drawable.ic_small_edit;
          break;
        case NavDrawer.GROUP_FAVORITES:
          icon_id = R.drawable.ic_small_folder_open;
          break;
        case NavDrawer.GROUP_HISTORY:
          icon_id = R.drawable.ic_small_rar;
          break;
      }
      ImageView icon_view = (ImageView) convertView.findViewById(R.id.navlist_icon);
      icon_view.setImageResource(icon_id);
      TextView item_view = (TextView) convertView.findViewById(R.id.navlist_childname);
      item_view.setText(Html.fromHtml(item));
      return convertView;
    }

    public int getChildrenCount(int groupPosition)
    {
      // Maps the position to its group constant before looking up the child list.
      int group = (Integer)groupList.get(groupPosition);
      List childs = (List) childList.get(group);
      // A group with no list in childList counts as empty.
      return childs == null ? 0 : childs.size();
    }

    public Object getGroup(int groupPosition) {
      return groupList.get(groupPosition);
    }

    public int getGroupCount() {
      return groupList.size();
    }

    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater li = context.getLayoutInflater();
        convertView = li.inflate(R.layout.navlist_group, parent, false);
      }
      TextView item = (TextView) convertView.findViewById(R.id.navlist_groupname);
      // Switches on the group constant from groupList, not on the position.
      switch ((Integer)getGroup(groupPosition))
      {
        case NavDrawer.GROUP_COMMANDS:
          item.setText(StrF.st(R.string.navmenu_commands));
          break;
        case NavDrawer.GROUP_FAVORITES:
          item.setText(StrF.st(R.string.navmenu_favorites));
          break;
        case NavDrawer.GROUP_HISTORY:
          item.setText(StrF.st(R.string.navmenu_history));
          break;
      }
      return convertView;
    }

    public boolean hasStableIds() {
      return true;
    }

    public boolean isChildSelectable(int arg0, int arg1) {
      return true;
    }

  }

}
