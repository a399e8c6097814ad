// Stand-in for the support library class android.support.v4.app.FragmentTransaction: hands on to
// the framework FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager manager;
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentManager manager, android.app.FragmentTransaction transaction) {
        this.manager = manager;
        this.transaction = transaction;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    // Commits at once, so the fragment is found right after.
    public int commit() {
        int id = transaction.commit();
        manager.executePendingTransactions();
        return id;
    }
}
