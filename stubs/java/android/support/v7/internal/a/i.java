// Stand-in for the support library class android.support.v7.internal.a.i (the action bar
// implementation of this build): the fields and methods that android.support.v7.internal.a.m reads.
package android.support.v7.internal.a;

import android.content.Context;
import android.view.View;

import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.ActionBarOverlayLayout;

public class i {
    // The bar view shown while an action mode runs.
    public static class ContextView extends ActionBarContextView {
        public ContextView(Context context) {
            super(context);
        }

        public void a() {
            showOverflowMenu();
        }

        public void b() {
            closeMode();
        }

        public boolean d() {
            return isTitleOptional();
        }
    }

    // The bar's own view.
    public interface Decor {
        View a();
    }

    Context j;
    ActionBarOverlayLayout n;
    Decor p;
    ContextView q;
    // The running action mode, and one whose end waits until the bar shows.
    android.support.v7.c.a a_3;
    android.support.v7.c.a b_2;
    android.support.v7.c.b c;
    boolean d;
    // Hidden by the app, hidden by the system.
    boolean D;
    boolean E;

    // Tells whether the bar shows.
    static boolean b(boolean hiddenByApp, boolean hiddenBySystem, boolean showingForMode) {
        return showingForMode || !(hiddenByApp || hiddenBySystem);
    }

    // Switches the bar to or from the action mode view.
    void k(boolean toActionMode) {
        q.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
