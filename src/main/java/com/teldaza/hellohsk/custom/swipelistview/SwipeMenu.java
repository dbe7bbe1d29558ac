package com.teldaza.hellohsk.custom.swipelistview;

/** The menu that a SwipeMenuCreator fills for a row. */
public class SwipeMenu {
}
