// Stand-in for the support library class android.support.v7.app.AppCompatActivity: the same
// activity base as android.support.v7.app.ac.
package android.support.v7.app;

public class AppCompatActivity extends ac {
}
