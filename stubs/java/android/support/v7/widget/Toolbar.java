// Stand-in for the support library class android.support.v7.widget.Toolbar: the framework Toolbar,
// inflated from XML, with the menu call of this build.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Inflates a menu resource into the toolbar.
    public void a(int menuRes) {
        inflateMenu(menuRes);
    }

    public void setOnMenuItemClickListener(az listener) {
        super.setOnMenuItemClickListener(listener);
    }
}
