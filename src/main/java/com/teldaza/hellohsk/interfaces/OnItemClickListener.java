/*
 * Click callback carrying a list position plus an int situation code.
 */
package com.teldaza.hellohsk.interfaces;

public interface OnItemClickListener {

	public void onItemClick(int position, int situation);

}
