// Stand-in for the support library interface android.support.v7.c.b (the action mode callback of
// this build).
package android.support.v7.c;

import android.view.Menu;
import android.view.MenuItem;

public interface b {
    // Creates the mode's menu; false aborts the mode.
    boolean a(a mode, Menu menu);

    // Prepares the mode's menu again after an invalidation.
    boolean b(a mode, Menu menu);

    boolean a(a mode, MenuItem item);

    // The mode is finished.
    void a(a mode);
}
