/* Replacement for android.support.multidex.MultiDexApplication (not served as a jar): a JVM needs no multidex. */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
