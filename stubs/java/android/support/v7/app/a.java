// Stand-in for the support library class android.support.v7.app.a (the action bar of this build):
// hands each call on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    // Shows or hides the home (icon) part of the bar.
    public void a(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void c(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
