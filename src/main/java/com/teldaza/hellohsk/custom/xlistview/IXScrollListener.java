/*
 * Callback interface with one method, onXScrolling, which takes a View and returns nothing.
 */
package com.teldaza.hellohsk.custom.xlistview;

import android.view.View;

public interface IXScrollListener {

    public void onXScrolling(View view);

}
