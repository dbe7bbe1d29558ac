/*
 * Callback interface with one method, onLoadMore, which takes no arguments and returns nothing.
 */
package com.teldaza.hellohsk.custom.xlistview;

public interface IXListViewLoadMore {

    public void onLoadMore();

}
