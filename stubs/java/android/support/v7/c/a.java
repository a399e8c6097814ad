// Stand-in for the support library class android.support.v7.c.a (the action mode of this build):
// the members that android.support.v7.internal.a.m overrides.
package android.support.v7.c;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public abstract class a {
    private boolean titleOptionalHint;

    public abstract MenuInflater a();

    public abstract Menu b();

    // Finishes the mode.
    public abstract void c();

    // Invalidates the mode, so that its menu is prepared again.
    public abstract void d();

    public abstract void a(View view);

    public abstract void a(CharSequence subtitle);

    public abstract void b(CharSequence title);

    public abstract void a(int titleRes);

    public abstract void b(int subtitleRes);

    public abstract CharSequence f();

    public abstract CharSequence g();

    // Hint that the title may be left out when space is short.
    public void a(boolean titleOptional) {
        titleOptionalHint = titleOptional;
    }

    public abstract boolean h();

    public abstract View i();
}
