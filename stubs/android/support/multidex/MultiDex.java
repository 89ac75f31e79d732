/*
 * Stand-in for the support library's MultiDex: on this host all classes are on one class path,
 * so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
