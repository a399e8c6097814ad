// Stand-in for the support library class android.support.v7.view.ActionMode: the members that
// android.support.v7.internal.app.ActionModeImpl overrides.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionMode {
    public interface Callback {
        // False aborts the mode.
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        // Prepares the mode's menu again after an invalidation.
        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private boolean titleOptionalHint;

    public abstract MenuInflater getMenuInflater();

    public abstract Menu getMenu();

    public abstract void finish();

    // Prepares the mode's menu again.
    public abstract void invalidate();

    public abstract void setCustomView(View view);

    public abstract void setSubtitle(CharSequence subtitle);

    public abstract void setTitle(CharSequence title);

    public abstract void setTitle(int titleRes);

    public abstract void setSubtitle(int subtitleRes);

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    // Hint that the title may be left out when space is short.
    public void setTitleOptionalHint(boolean titleOptional) {
        titleOptionalHint = titleOptional;
    }

    public abstract boolean isTitleOptional();

    public abstract View getCustomView();
}
