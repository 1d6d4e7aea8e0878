/*
 * Robolectric tests of app start: on a fresh install the launcher finishes and starts the splash,
 * and Start App on the splash leads to ActivityMain showing the sample song in the Tracks
 * fragment.
 */
package com.symebex.musicmakerstudio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.symebex.mms.JSONGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    @Test
    public void freshInstallStartsTheSplash() {
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Each Robolectric test starts with empty preferences, so the launcher takes the
        // fresh-install path.
        assertTrue(launcher.isFinishing());
        assertEquals(ActivitySplash.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAppOpensTheSampleSongOnTracks() throws Exception {
        Activity splash = Ui.follow(Robolectric.buildActivity(ActivityLauncher.class).setup().get());
        Ui.tap(splash, "Start App");
        Activity main = Ui.follow(splash);
        assertTrue(main instanceof ActivityMain);
        // JSONGateway.song is static, so this reads the song the app has just loaded.
        assertEquals("Sample song", JSONGateway.get_song_title(JSONGateway.song));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragments_container) instanceof FragmentTracks);
    }
}
