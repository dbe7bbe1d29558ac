/*
 * Callback for a tap on a list item's voice image, passing the audio string, index and a
 * playback-complete flag.
 */
package com.teldaza.hellohsk.interfaces;

import android.widget.ImageView;

public interface CommunityVoicePlayItemClick {

	public void onItemClick(ImageView imageView,String audio,int index,boolean playComplete);
	
}
