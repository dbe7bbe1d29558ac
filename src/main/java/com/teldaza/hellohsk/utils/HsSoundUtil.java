/*
 * Plays a raw sound once with its own MediaPlayer, which is freed when playback ends.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class HsSoundUtil {
	/** Plays a short sound from res/raw once. */
	public static void play(Context context, int rawId) {
		if (context == null) {
			return;
		}
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing here frees each player after it finishes; no other code keeps a
				// reference to it.
				mp.release();
			}
		});
		player.start();
	}
}
