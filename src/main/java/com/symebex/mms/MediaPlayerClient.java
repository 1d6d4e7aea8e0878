/*
 * Callbacks for when playback starts and when it completes.
 */
package com.symebex.mms;

import android.media.MediaPlayer;

public interface MediaPlayerClient {

	public void onPlayerStart();
	public void onCompletion(MediaPlayer mp);
	
}
