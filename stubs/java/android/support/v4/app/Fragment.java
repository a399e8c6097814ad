// Stand-in for the support library class android.support.v4.app.Fragment: the framework Fragment
// under the support name.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
