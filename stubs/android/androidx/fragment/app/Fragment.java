/* Stand-in for AndroidX's Fragment (served only as an AAR, which can't be put on the class path
 * here): the platform's own fragment, shown through Activity.getFragmentManager(). */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
