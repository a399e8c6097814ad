// Stand-in for the support library class android.support.v7.app.ac (the AppCompat activity base of
// this build): hands the toolbar, action bar and fragments on to the framework Activity.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.w;
import android.support.v7.widget.Toolbar;

public class ac extends Activity {
    private w fragmentManager;

    // The toolbar becomes the activity's action bar: title and options menu show in it.
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // Null when the activity has no action bar.
    public a getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    public w getSupportFragmentManager() {
        if (fragmentManager == null)
            fragmentManager = new w(getFragmentManager());
        return fragmentManager;
    }
}
