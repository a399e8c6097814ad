/*
 * An action mode tied to a WindowDecorActionBar that owns a MenuBuilder and forwards its item
 * clicks and mode changes to the client's ActionMode.Callback. Title, subtitle and the custom view
 * are passed on to the bar's contextView. The bar's actionMode field marks the current mode, and
 * finish and invalidate act only while this instance is that mode. finish clears the callback, so
 * menu events that arrive afterwards are ignored.
 */
package android.support.v7.internal.app;

import android.content.Context;
import android.support.v7.internal.view.SupportMenuInflater;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    /**
     * Held weakly so the mode doesn't keep the view alive; getCustomView gives null before
     * setCustomView or once the view is collected.
     */
    private WeakReference<View> customView;
    final WindowDecorActionBar actionBar;
    private final Context context;
    private ActionMode.Callback callback;
    private final MenuBuilder menu;

    public ActionModeImpl(WindowDecorActionBar owner, Context context, ActionMode.Callback callback) {
        super();
        actionBar = owner;
        this.context = context;
        this.callback = callback;
        // Items added by the client default to SHOW_AS_ACTION_IF_ROOM unless they set their own
        // flag.
        menu = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Routes menu clicks to onMenuItemSelected and mode changes to onMenuModeChange.
        menu.setCallback(this);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(context);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public void finish() {
        // A mode that is already finished or was replaced is ignored, so a second finish call does
        // nothing.
        if (actionBar.actionMode == this) {
            // When checkShowingFlags reports false for the bar's hidden flags, destruction is left
            // to the bar through its deferred fields instead of calling onDestroyActionMode now.
            if (!WindowDecorActionBar.checkShowingFlags(actionBar.hiddenByApp, actionBar.hiddenBySystem, false)) {
                actionBar.deferredDestroyActionMode = this;
                actionBar.deferredModeDestroyCallback = callback;
            } else {
                callback.onDestroyActionMode(this);
            }
            // With the callback gone, onMenuItemSelected returns false and onMenuModeChange does
            // nothing for the rest of this mode's life.
            callback = null;
            actionBar.animateToMode(false);
            actionBar.contextView.closeMode();
            actionBar.decorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            actionBar.overlayLayout.setHideOnContentScrollEnabled(actionBar.hideOnContentScroll);
            actionBar.actionMode = null;
        }
    }

    @Override
    public void invalidate() {
        if (actionBar.actionMode == this) {
            // Change notifications are held back while the client edits the menu, and the finally
            // block restarts them even if the callback throws.
            menu.stopDispatchingItemsChanged();
            try {
                callback.onPrepareActionMode(this, menu);
            } finally {
                menu.startDispatchingItemsChanged();
            }
        }
    }

    /**
     * Has no actionMode check, so it works before the bar records this mode; it returns the
     * callback's answer unchanged.
     */
    public boolean dispatchOnCreate() {
        menu.stopDispatchingItemsChanged();
        try {
            return callback.onCreateActionMode(this, menu);
        } finally {
            menu.startDispatchingItemsChanged();
        }
    }

    @Override
    public void setCustomView(View view) {
        actionBar.contextView.setCustomView(view);
        customView = new WeakReference<>(view);
    }

    @Override
    public void setSubtitle(CharSequence sequence) {
        actionBar.contextView.setSubtitle(sequence);
    }

    @Override
    public void setTitle(CharSequence sequence) {
        actionBar.contextView.setTitle(sequence);
    }

    @Override
    public void setTitle(int resId) {
        // The resource is looked up through the bar's context, not the context passed to this
        // mode.
        setTitle(actionBar.context.getResources().getString(resId));
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(actionBar.context.getResources().getString(resId));
    }

    @Override
    public CharSequence getTitle() {
        return actionBar.contextView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return actionBar.contextView.getSubtitle();
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
        // The base class keeps the hint as well as the context view.
        super.setTitleOptionalHint(titleOptional);
        actionBar.contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isTitleOptional() {
        return actionBar.contextView.isTitleOptional();
    }

    @Override
    public View getCustomView() {
        return customView != null ? customView.get() : null;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Reports the click as unhandled once finish has cleared the callback.
        return callback != null ? callback.onActionItemClicked(this, item) : false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Re-runs the prepare callback, then opens the overflow menu; skipped after finish.
        if (callback != null) {
            invalidate();
            actionBar.contextView.showOverflowMenu();
        }
    }
}
