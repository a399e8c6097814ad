// Stand-in for the support library class android.support.v4.app.w (the fragment manager of this
// build): hands on to the framework FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class w {
    private final FragmentManager manager;

    public w(FragmentManager manager) {
        this.manager = manager;
    }

    // Finds a fragment by its tag, null when there is none.
    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    // Begins a transaction.
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        // Adds a fragment under a tag.
        public Transaction a(Fragment fragment, String tag) {
            transaction.add(fragment, tag);
            return this;
        }

        // Commits at once, so the fragment is found right after.
        public int a() {
            int id = transaction.commit();
            manager.executePendingTransactions();
            return id;
        }
    }
}
