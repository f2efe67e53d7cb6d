/*
 * Stand-in for the support library's Fragment, which no registry here serves: the framework's
 * Fragment.
 */
package android.support.v4.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {

    public static Fragment instantiate(Context context, String fragmentName) {
        return (Fragment) android.app.Fragment.instantiate(context, fragmentName);
    }
}
