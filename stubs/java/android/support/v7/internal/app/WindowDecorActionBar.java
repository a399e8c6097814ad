// Stand-in for the support library class android.support.v7.internal.app.WindowDecorActionBar: the
// fields and methods that android.support.v7.internal.app.ActionModeImpl reads.
package android.support.v7.internal.app;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.ActionBarOverlayLayout;

public class WindowDecorActionBar {
    // The bar's own view.
    public interface DecorToolbar {
        ViewGroup getViewGroup();
    }

    Context context;
    ActionBarOverlayLayout overlayLayout;
    DecorToolbar decorToolbar;
    // The bar view shown while an action mode runs.
    ActionBarContextView contextView;
    // The running action mode, and one whose end waits until the bar shows.
    ActionMode actionMode;
    ActionMode deferredDestroyActionMode;
    ActionMode.Callback deferredModeDestroyCallback;
    boolean hideOnContentScroll;
    boolean hiddenByApp;
    boolean hiddenBySystem;

    // Tells whether the bar shows.
    static boolean checkShowingFlags(boolean hiddenByApp, boolean hiddenBySystem, boolean showingForMode) {
        return showingForMode || !(hiddenByApp || hiddenBySystem);
    }

    // Switches the bar to or from the action mode view.
    void animateToMode(boolean toActionMode) {
        contextView.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }
}
