// Stand-in for the support library class android.support.v7.app.ActionBarDrawerToggle: the home
// button opens and closes the start drawer of a DrawerLayout.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openTextRes;
    private final int closeTextRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openTextRes, int closeTextRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openTextRes = openTextRes;
        this.closeTextRes = closeTextRes;
    }

    // The home button describes what a press on it does: open a closed drawer, close an open one.
    public void syncState() {
        ActionBar bar = activity.getActionBar();
        if (bar != null)
            bar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(Gravity.START) ? closeTextRes : openTextRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home)
            return false;
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
