// Stand-in for the support library interface android.support.v7.internal.view.menu.j (the menu
// callback of this build).
package android.support.v7.internal.view.menu;

import android.view.MenuItem;

public interface j {
    boolean a(i menu, MenuItem item);

    // The menu's mode changed.
    void a(i menu);
}
