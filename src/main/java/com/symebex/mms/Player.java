/*
 * Keeps one shared static MediaPlayer for playing a whole file. play() releases any earlier player
 * before creating and starting a new one, and an optional client is told when playback starts and
 * completes.
 */
package com.symebex.mms;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class Player {

    private static MediaPlayer mp;
    private static MediaPlayerClient client;

    public static boolean play(Context ctx, Uri uri) {
        boolean success;
        // This keeps at most one player alive, and the previous one is stopped and released first.
        goodbye();
        mp = MediaPlayer.create(ctx, uri);
        // MediaPlayer.create returns null when it cannot prepare the uri; play then returns false
        // and the client is not notified.
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (client != null) client.onCompletion(mp);
                }
            });
            mp.start();
            if (client != null) client.onPlayerStart();
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public static void stop() {
        goodbye();
    }

    public static boolean isPlaying() {
        return mp != null? mp.isPlaying() : false;
    }

    /**
     * Release frees the player's native resources, and clearing mp makes isPlaying report false.
     */
    private static void goodbye() {
        if (mp != null) {
            if (mp.isPlaying()) mp.stop();
            mp.release();
            mp = null;
        }
    }

    public static void setClient(MediaPlayerClient c) { client = c; }
}
