// Stand-in for the support library class android.support.v7.internal.view.menu.i (the menu builder
// of this build): hands on to the framework MenuBuilder.
package android.support.v7.internal.view.menu;

import android.content.Context;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;

public class i extends MenuBuilder {
    public i(Context context) {
        super(context);
    }

    public i a(int defaultShowAsAction) {
        setDefaultShowAsAction(defaultShowAsAction);
        return this;
    }

    public void a(final j callback) {
        setCallback(new Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return callback.a(i.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
                callback.a(i.this);
            }
        });
    }

    // Stops dispatching item changes until h().
    public void g() {
        stopDispatchingItemsChanged();
    }

    public void h() {
        startDispatchingItemsChanged();
    }
}
