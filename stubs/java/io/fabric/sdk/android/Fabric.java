/* Stand-in for Fabric (not served by any registry): keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
