/*
 * Callback interface with one method, onRefresh, which takes no arguments and returns nothing.
 */
package com.teldaza.hellohsk.custom.xlistview;

public interface IXListViewRefreshListener {

    public void onRefresh();

}
