// Stand-in for the support library interface android.support.v7.widget.az (the toolbar's menu item
// click listener of this build): the framework Toolbar's listener under this name.
package android.support.v7.widget;

import android.view.MenuItem;

public interface az extends android.widget.Toolbar.OnMenuItemClickListener {
    @Override
    boolean onMenuItemClick(MenuItem item);
}
