// Stand-in for the support library class android.support.v7.internal.view.f (the menu inflater of
// this build): the framework MenuInflater.
package android.support.v7.internal.view;

import android.content.Context;
import android.view.MenuInflater;

public class f extends MenuInflater {
    public f(Context context) {
        super(context);
    }
}
