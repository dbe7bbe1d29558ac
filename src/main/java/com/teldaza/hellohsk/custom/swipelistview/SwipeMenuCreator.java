package com.teldaza.hellohsk.custom.swipelistview;

public interface SwipeMenuCreator {

    /**
     * must implement the function to create the swipe menu.
     *
     * @param menu
     */
    public void create(SwipeMenu menu);
}
