/*
 * Keeps one shared play/stop button in step with Player: the static initializer registers the
 * single instance as Player's client. checkIn binds a button and a listener and sets the label and
 * pressed state from whether Player is playing, and checkOut unbinds it. Focus is remembered when
 * no button is bound and applied at the next checkIn. On completion a still-pressed button is
 * released, and both callbacks are forwarded to the listener.
 */
package com.symebex.mms;

import android.media.MediaPlayer;

import com.symebex.buttons.ViewButton;

public class PlayBtn implements MediaPlayerClient {
	
	private static PlayBtn instance; //Acts like a singleton
	private static ViewButton playBtn;
	private static MediaPlayerClient client;
	private static boolean focus = false;
	
	static {
		Player.setClient( getInstance() );
	}

	// Static methods of pattern Singleton
	public static PlayBtn getInstance() {
		if( instance == null ) instance = new PlayBtn();
		return instance;
	}

	public static void checkIn( ViewButton btn, MediaPlayerClient client  ) {
		playBtn = btn;
		PlayBtn.client = client;
		if( Player.isPlaying() == true ) {
			playBtn.setPressedState( true );
			playBtn.setText("Stop");
		}

		else {
			playBtn.setPressedState( false );
			playBtn.setText("Play");
		}
		
		playBtn.setEnabled( focus );
	}

	public static void checkOut(  ) {
		playBtn = null;
	}

	/**
	 * Unlike fakeRelease, onPress and onRelease use playBtn unchecked, so a button must be checked
	 * in.
	 */
	public static void onPress() {
		playBtn.setText("Stop");
	}
	
	public static void fakeRelease() {
		if( playBtn != null ) playBtn.fakePress(false);
	}
	
	public static void onRelease() {
		playBtn.setText("Play");
	}
	
	public static void onFocusGain() {
		focus = true;
		if( playBtn != null ) playBtn.setEnabled(true);
	}
	
	public static void onFocusLose() {
		focus = false;
		if( playBtn != null ) playBtn.setEnabled(false);
	}
	

	@Override
	public void onCompletion(MediaPlayer mp) {
		if( playBtn != null ) {
			if( playBtn.isPressed() ) fakeRelease();
		}
		if( client != null ) client.onCompletion(mp);
	}
	
	@Override
	public void onPlayerStart() {
		if( client != null ) client.onPlayerStart();
	}
	
}
